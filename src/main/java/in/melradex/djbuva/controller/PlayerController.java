/*
 * A media controller that ignores hide(), so once shown it stays on screen.
 */
package in.melradex.djbuva.controller;

import android.content.Context;
import android.widget.MediaController;

public class PlayerController extends MediaController {

    public PlayerController(Context context) {
        super(context);
    }

    @Override
    public void hide() {
    }
}
