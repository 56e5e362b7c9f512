// Stand-in for PhotoCropper (org.hybridsquad.android.library, not served by any registry): the screen's side of a crop.
package org.hybridsquad.android.library;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    /** starts the given intent (the crop step) for a result */
    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
