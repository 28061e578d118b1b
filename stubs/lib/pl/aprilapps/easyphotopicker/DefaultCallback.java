/** Stand-in for EasyImage's callback base (not served at a usable version): every callback does
 * nothing unless overridden; onImagePicked gets the first picked file. */
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback implements EasyImage.Callbacks {
    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
