/*
 * Lists the options of one item attribute with at most one checked, and keeps the shared
 * AppInstance.liItemAttributesToAdd list in step with that choice. selectedPosition records the
 * checked row, and every rebind uses it to set each checkbox. Entries in the shared list are
 * matched to an option by attribute_option_id and to its attribute by attribute_id. Checking an
 * option replaces that attribute's entry with a new AddItemAttributeToCart of quantity "1", and
 * unchecking removes the entry with that option id. After each click notifyDataSetChanged rebinds
 * all rows so that only selectedPosition stays checked.
 */
package com.prisavan.ground.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prisavan.ground.R;
import com.prisavan.ground.dataobject.AppInstance;
import com.prisavan.ground.models.AddItemAttributeToCart;
import com.prisavan.ground.models.ItemDetailAttributeOption;
import com.prisavan.ground.utils.Utility;

import java.util.ArrayList;

public class MenuDetailSingleChoiceAdapter extends BaseAdapter {
    Context mContext;
    /**
     * -1 means no option is checked.
     */
    private int selectedPosition = -1;// no item selected
    /**
     * Scratch index of the entry to remove; it goes back to -1 after each removal, so a later
     * search starts clean.
     */
    private int removePosition = -1;
    private Utility mUtility;
    private final String TAG = MenuDetailSingleChoiceAdapter.class.getSimpleName();

    /**
     * 1 marks the attribute as required. With exactly one option, that option is selected and
     * added on bind.
     */
    private int requiredFiled;
    ArrayList<ItemDetailAttributeOption> mAttributeOptions;
    public MenuDetailSingleChoiceAdapter(Context context, ArrayList<ItemDetailAttributeOption> attributeOptions, int requiredFiled) {
        mContext = context;
        mAttributeOptions = attributeOptions;
        mUtility = new Utility(mContext);
        this.requiredFiled = requiredFiled;
    }

    @Override
    public int getCount() {
        return mAttributeOptions != null && !mAttributeOptions.isEmpty() ? mAttributeOptions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAttributeOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.inner_menu_item_single_select, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.rb_single_check = (CheckBox) convertView.findViewById(R.id.rb_single_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception while binding is logged, and the row is returned partly bound.
        try {
            // The keyboard is hidden on every row bind.
            mUtility.hideVirtualKeyboard();

            final ItemDetailAttributeOption attributeOption = mAttributeOptions.get(position);

            holder.tv_name.setText(attributeOption.attribute_option);
            // A null price shows as "$0.00".
            holder.tv_price.setText("$" + checkPriceNull(attributeOption.price));
            holder.rb_single_check.setTag(position);

            // Restores the check from the shared list. A row whose option id appears there is
            // checked, and selectedPosition moves to it, so the selectedPosition branch below
            // keeps it checked.
            if ((AppInstance.liItemAttributesToAdd != null) && AppInstance.liItemAttributesToAdd.size() > 0) {
                for (int p = 0; p < AppInstance.liItemAttributesToAdd.size(); p++) {
                    if (AppInstance.liItemAttributesToAdd.get(p).attribute_option_id.equalsIgnoreCase(mAttributeOptions.get(position).attribute_option_id)) {
                        holder.rb_single_check.setChecked(true);
                        selectedPosition = position;
                    }
                }
            }
            // a required attribute with a single option is selected automatically
            if ((mAttributeOptions.size() == 1) && (requiredFiled == 1)) {
                holder.rb_single_check.setChecked(true);
                selectedPosition = position;

                // Bind runs many times, so the old entry for this attribute_id is removed before
                // the new one is added. For example, a list holding [option x of attribute 7]
                // still holds one entry for attribute 7 after each bind. Only the last matching
                // index is removed.
                if (mAttributeOptions != null) {
                    String price = checkPriceNull(mAttributeOptions.get(position).price);
                    String attribute_option_id = mUtility.checkNullString(mAttributeOptions.get(position).attribute_option_id);
                    String attribute_id = mUtility.checkNullString(mAttributeOptions.get(position).attribute_id);
                    String item_detail_id = mUtility.checkNullString(mAttributeOptions.get(position).item_detail_id);

                    for (int i = 0; i < AppInstance.liItemAttributesToAdd.size(); i++) {
                        if (attribute_id.equalsIgnoreCase(mUtility.checkNullString(AppInstance.liItemAttributesToAdd.get(i).attribute_id))) {
                             Log.e("Removed Initial Single",AppInstance.liItemAttributesToAdd.get(i).attribute_option_id +" "+ AppInstance.liItemAttributesToAdd.get(i).attribute_id);
                            removePosition = i;
                        }
                    }
                     if (removePosition >= 0) {
                        AppInstance.liItemAttributesToAdd.remove(removePosition);
                        removePosition = -1;
                     }

                    AddItemAttributeToCart objToAdd = new AddItemAttributeToCart();
                    objToAdd.amount = price;
                    objToAdd.item_detail_id = item_detail_id;
                    objToAdd.attribute_option_id = attribute_option_id;
                    objToAdd.attribute_id = attribute_id;
                    objToAdd.quantity = "1";
                    AppInstance.liItemAttributesToAdd.add(objToAdd);
                     Log.e("Added Initial Single",attribute_option_id +" "+ attribute_id);
                }
            }
            else {
                // Other rows are unchecked explicitly, because a recycled view may still carry an
                // earlier row's check.
                if (position == selectedPosition) {
                    holder.rb_single_check.setChecked(true);
                }
                else {
                    holder.rb_single_check.setChecked(false);
                }
            }
            holder.rb_single_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when this runs, so false means the user has
                    // just unchecked it.
                    if (!holder.rb_single_check.isChecked()) {
                        // Removes the first entry with this option id.
                        for (int i = 0; i < AppInstance.liItemAttributesToAdd.size(); i++) {
                            if (attributeOption.attribute_option_id.equalsIgnoreCase(AppInstance.liItemAttributesToAdd.get(i).attribute_option_id)) {
                                Log.e("Removed on Unchecked 1", attributeOption.attribute_option_id+" "+ attributeOption.attribute_id);
                                removePosition = i;
                                break;
                            }
                        }
                        if (removePosition >= 0) {
                            AppInstance.liItemAttributesToAdd.remove(removePosition);
                            removePosition = -1;
                        }
                        selectedPosition = -1;
                    } else {
                        // Example: options Small (s) and Large (l) both have attribute_id 3, and
                        // the list holds s. Tapping Large removes the attribute-3 entry, adds l,
                        // and sets selectedPosition to Large's row.
                        selectedPosition = position;
                        if (mAttributeOptions != null) {
                            String price = checkPriceNull(mAttributeOptions.get(position).price);
                            String attribute_option_id = mAttributeOptions.get(position).attribute_option_id;
                            String attribute_id = mAttributeOptions.get(position).attribute_id;
                            String item_detail_id = mAttributeOptions.get(position).item_detail_id;
                            if ((AppInstance.liItemAttributesToAdd != null) && (AppInstance.liItemAttributesToAdd.size() > 0)) {
                                for (int i = 0; i < AppInstance.liItemAttributesToAdd.size(); i++) {
                                    if (attribute_id.equalsIgnoreCase(mUtility.checkNullString(AppInstance.liItemAttributesToAdd.get(i).attribute_id))) {
                                        Log.e("Removed onChecked 1",AppInstance.liItemAttributesToAdd.get(i).attribute_option_id +" "+ AppInstance.liItemAttributesToAdd.get(i).attribute_id);
                                        removePosition = i;
                                    }
                                }
                            }
                            if (removePosition >= 0) {
                                AppInstance.liItemAttributesToAdd.remove(removePosition);
                                removePosition = -1;
                            }
                            AddItemAttributeToCart objToAdd = new AddItemAttributeToCart();
                            objToAdd.amount = price;
                            objToAdd.item_detail_id = item_detail_id;
                            objToAdd.attribute_option_id = attribute_option_id;
                            objToAdd.attribute_id = attribute_id;
                            objToAdd.quantity = "1";
                            AppInstance.liItemAttributesToAdd.add(objToAdd);
                             Log.e("Added on Checked 1",attribute_option_id +" "+ attribute_id);
                        }
                    }
                    // Rebinds every row, so the row that was checked before is unchecked through
                    // the selectedPosition comparison.
                    notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Only null is replaced, with "0.00"; any other string, including an empty one, is returned
     * unchanged.
     */
    public String checkPriceNull(String amout) {
        return amout == null ? "0.00" : amout;
    }

    /**
     * Holds one row's views for reuse through the row tag.
     */
    private class ViewHolder {
        private TextView tv_name, tv_price;
        private RadioGroup rb_group;
        private CheckBox rb_single_check;
    }
}
