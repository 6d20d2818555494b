/*
 * Holds three distinct request codes: camera capture, album selection and document selection.
 */
package com.example.sendcar.tic.widgets;


public class FilePickerDialog {

    // 拍照图片
    public static final int REQUEST_CAPTURE_IMAGE_CAMERA = 100;
    // 选择相册
    public static final int REQUEST_IMAGE_STORE = 200;
    // 选择文档
    public static final int REQUEST_DOCUMENT_STORE = 300;


}
