// Stand-in for android-pdfview (com.joanzapata.pdfview, not served by any registry): called once the file is open.
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
