/*
 * Holds shared constants: a preference name, the server endpoint that requests are posted to,
 * media and thumbnail folders under external storage, and the share message text.
 */
package in.melradex.djbuva.util;

import android.os.Environment;

import java.io.File;

public interface Const {
    public static final String SP = "SoundBox";
    public static final String SERVER = "http://api.example/app/mobile.php";
    /**
     * Each folder path is built once, when the interface is first loaded, from the external
     * storage root; nothing here creates the folder.
     */
    public static final File VIDEOS = new File(Environment.getExternalStorageDirectory().getPath()+"/SoundBox/Media/Videos/");
    public static final File AUDIOS = new File(Environment.getExternalStorageDirectory().getPath()+"/SoundBox/Media/Audios/");
    public static final File THUMB = new File(Environment.getExternalStorageDirectory().getPath() + "/SoundBox/Image/thumb");
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    public static final String AdUnitId = "YOUR_AD_UNIT_ID";
    public static final double AppVersion = 1.0;
    public static final String INTENT_MESS = "wow! Check SoundBox app at Play store and get to here your favourite music!!!";
}
