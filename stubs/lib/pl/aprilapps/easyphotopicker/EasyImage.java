/** Stand-in for EasyImage (not served at a usable version): the chooser is an ACTION_GET_CONTENT
 * image chooser started for a result; handleActivityResult copies the picked content to a file in
 * the app's cache and hands it to the callbacks. */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    /** The request code carries the caller's type in its low byte. */
    private static final int REQ_PICK_DOCUMENTS = 0x3400;

    public enum ImageSource { GALLERY, DOCUMENTS, CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static void openChooserWithDocuments(Activity activity, String chooserTitle, int type) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_PICK_DOCUMENTS | (type & 0xff));
    }

    /** Results of other requests are left alone. A DefaultCallback hears onImagePicked as well as onImagesPicked. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if ((requestCode & ~0xff) != REQ_PICK_DOCUMENTS) return;
        int type = requestCode & 0xff;
        ImageSource source = ImageSource.DOCUMENTS;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        File file;
        try {
            file = copyToCache(activity, data == null ? null : data.getData());
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source, type);
            return;
        }
        if (callbacks instanceof DefaultCallback) ((DefaultCallback) callbacks).onImagePicked(file, source, type);
        List<File> files = new ArrayList<>();
        files.add(file);
        callbacks.onImagesPicked(files, source, type);
    }

    private static File copyToCache(Activity activity, Uri uri) throws IOException {
        if (uri == null) throw new IOException("No picked image");
        File dir = new File(activity.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File file = new File(dir, "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }
}
