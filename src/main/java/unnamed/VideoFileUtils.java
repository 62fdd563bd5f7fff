/*
 * Manages video files and their previews. Paths live under a VideoRecord folder in the app's
 * external files directory: .mp4 files go in a magic subfolder, and a fixed recordTemp file sits
 * in a temp subfolder. Each path helper creates the folder it needs. Other helpers open a file
 * through a chooser, list the magic folder, and choose a supported camera size near a requested
 * one, in both a Camera.Size and an android.util.Size form. They also load a centre-cropped video
 * frame into an ImageView with Glide and copy a file byte for byte. The only shared state is
 * lastOutputFile.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;

import funny.voice.changer.celebrity.alient.lovely.call.recorder.ApplicationEx;
import funny.voice.changer.celebrity.alient.lovely.call.recorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VideoFileUtils {
    public static File getRootFile(){
        // Each call rebuilds the path and creates the folder if it is missing, so callers can
        // write straight into it.
        File rootFile = new File(ApplicationEx.getInstance().getExternalFilesDir( null), "VideoRecord");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile;
    }

    private static File getTempDir(){
        File mediaStorageDir = new File(getRootFile(),"temp");
        if (!mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    public static String getMp4FilePath(String fileName){
        if (fileName == null){
            throw new NullPointerException("fileName can't be null");
        }

        // The suffix is added only when absent, so "clip" and "clip.mp4" give the same path.
        if (!fileName.endsWith(".mp4")){
            fileName = fileName + ".mp4";
        }

        File magicVideoFIle = new File(getRootFile(),"magic");
        if (!magicVideoFIle.exists()){
            magicVideoFIle.mkdirs();
        }

        return new File(magicVideoFIle, fileName).getAbsolutePath();
    }

    public static boolean isMagicFileExist(String fileName){
        if (fileName == null){
            throw new NullPointerException("fileName can't be null");
        }

        if (!fileName.endsWith(".mp4")){
            fileName = fileName + ".mp4";
        }

        File magicVideoFIle = new File(getRootFile(),"magic");
        if (!magicVideoFIle.exists()){
            magicVideoFIle.mkdirs();
        }

        // Like getMp4FilePath, this also creates the magic folder as a side effect.
        if (new File(magicVideoFIle, fileName).exists()){
            return true;
        }
        return false;
    }

    public static void shareFile(Context context, File file) {
        String str = context.getString(R.string.magic_option_share)+": "+ file.getName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start the chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uriForFile;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on, the file is exposed as a content URI through FileProvider under this
            // authority, which must match a provider declared for the app with a path covering the
            // file. Older versions get a plain file URI.
            uriForFile = FileProvider.getUriForFile(context, "funny.voice.changer.celebrity.alient.lovely.call.recorder.Share_Audio_Record_Files", file);
        } else {
            uriForFile = Uri.fromFile(file);
        }
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uriForFile,"video/*");
        try {
            // A failure to start, such as no matching app, is only logged.
            context.startActivity(Intent.createChooser(intent, str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<File> getMagicVideoFiles(){
        List<File> files = new ArrayList<>();
        String dir = getRootFile()+"/magic/";
        File file = new File(dir);
        if (file.exists()) {
            File[] list = file.listFiles();
            for (File file2 : list) {
                files.add(file2);
            }
        }

        // Reverses whatever order listFiles returned; that order is not guaranteed, so this is not
        // a date sort.
        Collections.reverse(files);
        return files;
    }

    public static File getOutputMediaFile(int type) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new Date());

        File retFile=null;
        // Types 1 and 2 give the same fixed temp file, so each recording overwrites the previous
        // one. Any other type returns null and leaves lastOutputFile unchanged.
        if (type == 1) {
            retFile =  new File(getTempDir(), "recordTemp");
        } else if (type == 2){
            retFile =  new File(getTempDir(), "recordTemp");
        } else{
            return null;
        }

        lastOutputFile = retFile;
        return lastOutputFile;
    }
    /**
     * Last file handed out by getOutputMediaFile; null until that method has returned a file.
     */
    public static File lastOutputFile;


    /**
     * Candidates come from videoSizeMap if it is non-null, else from videoSizes, and only those
     * also in videoSizes can win. Pass one keeps sizes whose width/height is within 0.1 of the
     * target's and picks the closest height. Pass two, used only if pass one finds none, ignores
     * aspect. For a 1280x720 target (1.78) with 640x480 and 1280x720 supported, 640x480 (1.33) is
     * skipped and 1280x720 wins with a height difference of 0. Returns null if no candidate is in
     * videoSizes.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> videoSizeMap,List< Camera.Size> videoSizes, int width, int height){
        final double tolerance = 0.1;
        double targetRatio = (double) width / height;
        Camera.Size res = null;
        double minDiff = Double.MAX_VALUE;
        double minHeightDiff = Double.MAX_VALUE;
        List<Camera.Size> supportedPreviewSizes = videoSizeMap != null?videoSizeMap:videoSizes;
        for(Camera.Size size : supportedPreviewSizes) {
            double ratio = (double) size.width /size.height;
            if(Math.abs(ratio - targetRatio) > tolerance) continue;

            // contains compares sizes by width and height; on a tie the first size found is kept,
            // since the test is strict.
            if(Math.abs(size.height-height)<minHeightDiff && videoSizes.contains(size)){
                res = size;
                minHeightDiff = Math.abs(size.height - height);
            }
        }

        if(res == null) {
            for(Camera.Size size : supportedPreviewSizes) {
                if(Math.abs(size.height - height) < minDiff && videoSizes.contains(size)) {
                    res = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return res;
    }
    public static  Size getOptimal2VideoSize(List<Size> videoSizeMap, List<Size> videoSizes, int width, int height) {
        final double tolerance = 0.1;
        // The target ratio is height/width, the inverse of getOptimalVideoSize's, while sizes are
        // still measured as width/height: width 720 and height 1280 give 1.78, which matches
        // 1280x720 sizes.
        double targetRatio = (double) height / width;
        Size res = null;
        double minDiff = Double.MAX_VALUE;
        double minHeightDiff = Double.MAX_VALUE;
        List<Size> supportedPreviewSizes = videoSizeMap != null?videoSizeMap:videoSizes;
        for(Size size : supportedPreviewSizes) {
            double ratio = (double) size.getWidth() / size.getHeight();
            if(Math.abs(ratio - targetRatio) > tolerance) continue;

            if(Math.abs(size.getHeight()-height)<minHeightDiff && videoSizes.contains(size)){
                res = size;
                minHeightDiff = Math.abs(size.getHeight() - height);
            }
        }

        if(res == null) {
            for(Size size : supportedPreviewSizes) {
                if(Math.abs(size.getHeight() - height) < minDiff && videoSizes.contains(size)) {
                    res = size;
                    minDiff = Math.abs(size.getHeight() - height);
                }
            }
        }
        return res;
    }

    @SuppressLint("CheckResult")
    public static void loadVideoScreenshot(final Context context, String uri, ImageView imageView, long frameTimeMicros) {

        RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
        // These calls change requestOptions itself and their returned values are not needed, hence
        // the CheckResult suppression.
        requestOptions.set(VideoDecoder.FRAME_OPTION, 3);
        requestOptions.transform(new BitmapTransformation() {
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                // Scales and crops the frame to fill the target size exactly.
                return TransformationUtils.centerCrop(pool,toTransform, outWidth, outHeight);
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // Every instance adds the same package-based string to the disk cache key, so
                    // Glide caches this crop under one shared key.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        Glide.with(context).load(uri).apply(requestOptions).into(imageView);

    }


    // 支持点对点的文件复制
    public static boolean copyFile(String oldPath, String newPath)  {
        boolean result = false;
        try {
            File oldfile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldfile.exists()) { // 文件存在时
                if(newFile.exists()){
                    // Any existing target is removed before copying.
                    newFile.delete();
                }
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    // Copies in 1 KB chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int length;
                    int bytesum = 0;
                    while ((length = inStream.read(buffer)) != -1) {
                        bytesum += length; // 字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, length);
                    }
                }
                // Set only after both streams close without error; a missing source or any
                // exception leaves the result false.
                result = true;
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
        return result;
    }

}
