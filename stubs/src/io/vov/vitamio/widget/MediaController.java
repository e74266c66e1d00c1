// Stand-in for the Vitamio player library's controller (io.vov.vitamio.widget), not served here:
// the framework's controller, with the file name kept as plain state.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
    private String fileName;

    public MediaController(Context context) {
        super(context);
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public String getFileName() {
        return fileName;
    }
}
