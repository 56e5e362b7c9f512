// Stand-in for PhotoCropper (org.hybridsquad.android.library, not served by any registry): settings of one crop.
package org.hybridsquad.android.library;

import android.content.Context;
import android.net.Uri;

public class CropParams {

    /** where the photo (and the cropped photo) is written */
    public Uri uri;
    /** crop after taking/picking the photo */
    public boolean enable = true;
    /** write a compressed copy after the crop */
    public boolean compress = false;
    public int compressQuality = 90;

    final Context context;

    public CropParams(Context context) {
        this.context = context.getApplicationContext();
        refreshUri();
    }

    public void refreshUri() {
        uri = CropHelper.generateUri();
    }
}
