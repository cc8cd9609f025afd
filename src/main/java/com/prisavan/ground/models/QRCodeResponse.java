package com.prisavan.ground.models;

/**
 * Purpose - Answer of getQRCode: where the customer's QR image is
 */
public class QRCodeResponse {
    private String QR_code_url;

    public String getQR_code_url() { return QR_code_url; }
}
