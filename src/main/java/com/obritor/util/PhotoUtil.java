/*
 * Helps an activity turn a camera shot or gallery pick into a square cropped image file. Crop
 * requests go to an activity answering com.android.camera.action.CROP, each with a fixed output
 * file and request code, so the result handler reads the image back from that file. For camera
 * crops that file is uritempFile, read through decodeUriAsBitmap. getPath resolves gallery Uris to
 * file paths through the media store's data column.
 */
package com.obritor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * 头像拍照/相册选择后的裁切与读取。
 * 请求码：10 拍照(IMGPATH/faceImage.jpeg)，50 相册选择，30 拍照后裁切(uritempFile)，
 * 40 相册图片裁切(IMGPATH/tmp_faceImage.jpeg)。
 */
public class PhotoUtil {
    /**
     * Computed once from the external storage root. It is public and non-final, so assigning it
     * elsewhere changes where every later crop writes.
     */
    public static String IMGPATH = Environment.getExternalStorageDirectory().getPath() + "/obritor/image";

    /**
     * Null until cameraCropImageUri sets it, then public so the result handler can decode the
     * cropped file.
     */
    public Uri uritempFile = null;
    private Activity mActivity;

    public PhotoUtil(Activity activity) {
        mActivity = activity;
        // Creates the image folder up front so the crop output files have somewhere to go.
        new File(IMGPATH).mkdirs();
    }

    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail, and the whole encoded image is held in
        // memory.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public Bitmap decodeUriAsBitmap(Uri uri) {
        try {
            // Gives null when the Uri can't be opened, and decodeStream also gives null for data
            // it can't decode.
            return BitmapFactory.decodeStream(mActivity.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 由相册返回的Uri得到图片文件路径。
     */
    public String getPath(Context context, Uri uri) {
        // file Uris already carry the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // From API 19 a gallery pick can return a media-documents Uri whose document id has the
        // form type:number. The part after the colon is the row id in the external images table.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{id});
        }
        // Other content Uris are queried directly, and any other scheme gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the data column, the file path, is requested. A null cursor or an empty result
        // gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            // finally closes the cursor after the return as well as after an exception from
            // getColumnIndexOrThrow.
            cursor.close();
        }
    }

    /**
     * 裁切相册选中的图片，结果存到IMGPATH/tmp_faceImage.jpeg，请求码40。
     */
    public void cropImageUriAfterKikat(Uri uri, int outputX, int outputY) {
        Intent intent = getCropIntent(uri, outputX, outputY, Uri.fromFile(new File(IMGPATH, "tmp_faceImage.jpeg")));
        mActivity.startActivityForResult(intent, 40);
    }

    /**
     * 裁切拍好的照片，结果存到uritempFile，请求码30。
     */
    public void cameraCropImageUri(Uri uri, int outputX, int outputY) {
        // The file name is fixed, so each camera crop overwrites the previous one.
        uritempFile = Uri.fromFile(new File(IMGPATH, "small_faceImage.jpeg"));
        Intent intent = getCropIntent(uri, outputX, outputY, uritempFile);
        mActivity.startActivityForResult(intent, 30);
    }

    private Intent getCropIntent(Uri uri, int outputX, int outputY, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect forces a square selection, and outputX/outputY set its pixel size.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop writes the file instead of putting
        // a bitmap into the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }
}
