/*
 * Shows an editable profile form, fills it from a stored profile string and sends the edited form
 * back as one backtick-separated "setProfile" request through Data.DownloadString. onCreate builds
 * the spinners, checkboxes and text fields, applies night colours, then calls FunectionLoad to ask
 * for the current profile. getProfile takes that reply and sets the text, checkbox states and
 * spinner positions, matching stored text against the option lists. Choosing an entry in sp10
 * rebuilds sp11 from the packed Rc table in FillCity. An optional image goes through FileExplorer
 * and a 9:16 crop, and its path waits in FileSelect until setProfile reports success.
 */
package in.prirero.messenger.ui.Profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.theartofdev.edmodo.cropper.CropImage;

import in.prirero.messenger.Data;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.support.AdapterSpan;
import in.prirero.messenger.ui.support.StatusBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Several members are read across callbacks: the TypeSelect fields hold the latest spinner
 * positions, First and SUPER steer how the region and city pickers behave, and FileManagerSEL and
 * FileSelect carry the image-picking flow across the FileExplorer and crop screens.
 */
public class ProfileComplete extends AppCompatActivity {
    /**
     * Static handle to the live instance. It is set in onCreate and set back to null in finish, so
     * other code that reads it sees null once this screen has started closing.
     */
    public static ProfileComplete AC;

    /**
     * Free-text inputs. Year, month and day go into the payload as typed. Job, about, mahbob and
     * Instagram have any backtick replaced by an apostrophe before sending.
     */
    EditText txtyear ,txtmounth ,txtday ,txtabout,txtmahbob,txtJob;
    /**
     * Each box is sent as "1" or "0". C2 is sent inverted: checked sends "0". getProfile unchecks
     * C2 when field 9 is "1", so the two ends stay consistent.
     */
    CheckBox C1 ,C2,C3,C4,C5;
    /**
     * Kept as fields, unlike the other labels, because the sp10 listener fades lab11 in and out
     * and getProfile can hide both labels.
     */
    TextView lab10, lab11;

    /**
     * sp1 and sp2 store option text in the payload. spHide stores its position. sp10 and sp11 are
     * joined as "region-city" unless SUPER is set.
     */
    Spinner sp1 ,sp2,sp10 ,sp11,spHide;
    EditText txtInstagram;

    /**
     * Holds the spHide options first and is then replaced by the sp1 option list. spHide's adapter
     * keeps the earlier list object, while the save handler and getProfile read the later one
     * through this field.
     */
    ArrayList<StatusBean> STATUS_LIST  = new ArrayList<StatusBean>();
    /**
     * Options for sp2. Entry 0 is a prompt, and the save handler sends the text of whichever entry
     * is selected.
     */
    ArrayList<StatusBean> STATUS_LIST2 = new ArrayList<StatusBean>();
    /**
     * Options for sp10. Position n in this list must match group n in Rc, because FillCity looks
     * up its group by the selected position number.
     */
    ArrayList<StatusBean> STATUS_LIST10 = new ArrayList<StatusBean>();
    /**
     * Options for sp11, rebuilt by FillCity each time the sp10 selection is applied. Entry 0 is
     * always the prompt that FillCity adds.
     */
    ArrayList<StatusBean> STATUS_LIST11 = new ArrayList<StatusBean>();

    /**
     * Packed table read only by FillCity. It is a run of groups in braces, {n,A,n,B,...,n,Z},
     * where each entry is preceded by its group number n and a comma. Groups run from 1 to 31,
     * matching the 31 entries after the prompt in STATUS_LIST10. Entries must contain no digits or
     * commas, because FillCity strips the group number by text replacement and then splits on
     * commas.
     */
    String Rc = "{1,\u062a\u0628\u0631\u064a\u0632,1,\u0643\u0646\u062f\u0648\u0627\u0646,1,\u0628\u0646\u062f\u0631 \u0634\u0631\u0641\u062e\u0627\u0646\u0647,1,\u0645\u0631\u0627\u063a\u0647,1,\u0645\u064a\u0627\u0646\u0647,1,\u0634\u0628\u0633\u062a\u0631,1,\u0645\u0631\u0646\u062f,1,\u062c\u0644\u0641\u0627,1,\u0633\u0631\u0627\u0628,1,\u0647\u0627\u062f\u064a\u0634\u0647\u0631,1,\u0628\u0646\u0627\u0628,1,\u0643\u0644\u064a\u0628\u0631,1,\u062a\u0633\u0648\u062c,1,\u0627\u0647\u0631,1,\u0647\u0631\u064a\u0633,1,\u0639\u062c\u0628\u0634\u064a\u0631,1,\u0647\u0634\u062a\u0631\u0648\u062f,1,\u0645\u0644\u0643\u0627\u0646,1,\u0628\u0633\u062a\u0627\u0646 \u0622\u0628\u0627\u062f,1,\u0648\u0631\u0632\u0642\u0627\u0646,1,\u0627\u0633\u0643\u0648,1,\u0622\u0630\u0631 \u0634\u0647\u0631,1,\u0642\u0631\u0647 \u0622\u063a\u0627\u062c,1,\u0645\u0645\u0642\u0627\u0646,1,\u0635\u0648\u0641\u06cc\u0627\u0646,1,\u0627\u06cc\u0644\u062e\u0686\u06cc,1,\u062e\u0633\u0631\u0648\u0634\u0647\u0631,1,\u0628\u0627\u0633\u0645\u0646\u062c,1,\u0633\u0647\u0646\u062f"+
            "}{2,\u0627\u0631\u0648\u0645\u064a\u0647,2,\u0646\u0642\u062f\u0647,2,\u0645\u0627\u0643\u0648,2,\u062a\u0643\u0627\u0628,2,\u062e\u0648\u064a,2,\u0645\u0647\u0627\u0628\u0627\u062f,2,\u0633\u0631 \u062f\u0634\u062a,2,\u0686\u0627\u0644\u062f\u0631\u0627\u0646,2,\u0628\u0648\u0643\u0627\u0646,2,\u0645\u064a\u0627\u0646\u062f\u0648\u0622\u0628,2,\u0633\u0644\u0645\u0627\u0633,2,\u0634\u0627\u0647\u064a\u0646 \u062f\u0698,2,\u067e\u064a\u0631\u0627\u0646\u0634\u0647\u0631,2,\u0633\u064a\u0647 \u0686\u0634\u0645\u0647,2,\u0627\u0634\u0646\u0648\u064a\u0647,2,\u0686\u0627\u06cc\u067e\u0627\u0631\u0647,2,\u067e\u0644\u062f\u0634\u062a,2,\u0634\u0648\u0637"+
            "}{3,\u0627\u0631\u062f\u0628\u064a\u0644,3,\u0633\u0631\u0639\u064a\u0646,3,\u0628\u064a\u0644\u0647 \u0633\u0648\u0627\u0631,3,\u067e\u0627\u0631\u0633 \u0622\u0628\u0627\u062f,3,\u062e\u0644\u062e\u0627\u0644,3,\u0645\u0634\u06af\u064a\u0646 \u0634\u0647\u0631,3,\u0645\u063a\u0627\u0646,3,\u0646\u0645\u064a\u0646,3,\u0646\u064a\u0631,3,\u0643\u0648\u062b\u0631,3,\u0643\u064a\u0648\u064a,3,\u06af\u0631\u0645\u064a"+
            "}{4,\u0627\u0635\u0641\u0647\u0627\u0646,4,\u0641\u0631\u064a\u062f\u0646,4,\u0641\u0631\u064a\u062f\u0648\u0646 \u0634\u0647\u0631,4,\u0641\u0644\u0627\u0648\u0631\u062c\u0627\u0646,4,\u06af\u0644\u067e\u0627\u064a\u06af\u0627\u0646,4,\u062f\u0647\u0627\u0642\u0627\u0646,4,\u0646\u0637\u0646\u0632,4,\u0646\u0627\u064a\u064a\u0646,4,\u062a\u064a\u0631\u0627\u0646,4,\u0643\u0627\u0634\u0627\u0646,4,\u0641\u0648\u0644\u0627\u062f \u0634\u0647\u0631,4,\u0627\u0631\u062f\u0633\u062a\u0627\u0646,4,\u0633\u0645\u064a\u0631\u0645,4,\u062f\u0631\u0686\u0647,4,\u06a9\u0648\u0647\u067e\u0627\u06cc\u0647,4,\u0645\u0628\u0627\u0631\u0643\u0647,4,\u0634\u0647\u0631\u0636\u0627,4,\u062e\u0645\u064a\u0646\u064a \u0634\u0647\u0631,4,"+
            "\u0634\u0627\u0647\u064a\u0646 \u0634\u0647\u0631,4,\u0646\u062c\u0641 \u0622\u0628\u0627\u062f,4,\u062f\u0648\u0644\u062a \u0622\u0628\u0627\u062f,4,\u0632\u0631\u064a\u0646 \u0634\u0647\u0631,4,\u0622\u0631\u0627\u0646 \u0648 \u0628\u064a\u062f\u06af\u0644,4,\u0628\u0627\u063a \u0628\u0647\u0627\u062f\u0631\u0627\u0646,4,\u062e\u0648\u0627\u0646\u0633\u0627\u0631,4,\u0645\u0647\u0631\u062f\u0634\u062a,4,\u0639\u0644\u0648\u064a\u062c\u0647,4,\u0639\u0633\u06af\u0631\u0627\u0646,4,\u0646\u0647\u0636\u062a \u0622\u0628\u0627\u062f,4,\u062d\u0627\u062c\u064a \u0622\u0628\u0627\u062f,4,\u062a\u0648\u062f\u0634\u06a9,4,\u0648\u0631\u0632\u0646\u0647"+
            "}{5,\u0627\u064a\u0644\u0627\u0645,5,\u0645\u0647\u0631\u0627\u0646,5,\u062f\u0647\u0644\u0631\u0627\u0646,5,\u0622\u0628\u062f\u0627\u0646\u0627\u0646,5,\u0634\u064a\u0631\u0648\u0627\u0646,5,\u0686\u0631\u062f\u0627\u0648\u0644,5,\u062f\u0631\u0647 \u0634\u0647\u0631,5,\u0627\u064a\u0648\u0627\u0646,5,\u0633\u0631\u0627\u0628\u0644\u0647"+
            "}{6,\u0628\u0648\u0634\u0647\u0631,6,\u062a\u0646\u06af\u0633\u062a\u0627\u0646,6,\u062f\u0634\u062a\u0633\u062a\u0627\u0646,6,\u062f\u064a\u0631,6,\u062f\u064a\u0644\u0645,6,\u0643\u0646\u06af\u0627\u0646,6,\u06af\u0646\u0627\u0648\u0647,6,\u0631\u064a\u0634\u0647\u0631,6,\u062f\u0634\u062a\u064a,6,\u062e\u0648\u0631\u0645\u0648\u062c,6,\u0627\u0647\u0631\u0645,6,\u0628\u0631\u0627\u0632\u062c\u0627\u0646,6,\u062e\u0627\u0631\u0643,6,\u062c\u0645,6,\u06a9\u0627\u06a9\u06cc,6,\u0639\u0633\u0644\u0648\u06cc\u0647,6,\u0628\u0631\u062f\u062e\u0648\u0646"+
            "}{7,\u062a\u0647\u0631\u0627\u0646,7,\u0648\u0631\u0627\u0645\u064a\u0646,7,\u0641\u064a\u0631\u0648\u0632\u0643\u0648\u0647,7,\u0631\u064a,7,\u062f\u0645\u0627\u0648\u0646\u062f,7,\u0627\u0633\u0644\u0627\u0645\u0634\u0647\u0631,7,\u0631\u0648\u062f\u0647\u0646,7,\u0644\u0648\u0627\u0633\u0627\u0646,7,\u0628\u0648\u0645\u0647\u0646,7,\u062a\u062c\u0631\u064a\u0634,7,\u0641\u0634\u0645,7,\u0643\u0647\u0631\u064a\u0632\u0643,7,\u067e\u0627\u0643\u062f\u0634\u062a,7,\u0686\u0647\u0627\u0631\u062f\u0627\u0646\u06af\u0647,7,\u0634\u0631\u064a\u0641 \u0622\u0628\u0627\u062f,7,\u0642\u0631\u0686\u0643,7,\u0628\u0627\u0642\u0631\u0634\u0647\u0631,7,\u0634\u0647\u0631\u064a\u0627\u0631,7,\u0631\u0628\u0627\u0637 \u0643\u0631\u064a\u0645,7,\u0642\u062f\u0633,7,\u0645\u0644\u0627\u0631\u062f,7,\u0635\u0641\u0627\u062f\u0634\u062a"+
            "}{8,\u0634\u0647\u0631\u0643\u0631\u062f,8,\u0641\u0627\u0631\u0633\u0627\u0646,8,\u0628\u0631\u0648\u062c\u0646,8,\u0686\u0644\u06af\u0631\u062f,8,\u0627\u0631\u062f\u0644,8,\u0644\u0631\u062f\u06af\u0627\u0646,8,\u0633\u0627\u0645\u0627\u0646"+
            "}{9,\u0642\u0627\u0626\u0646,9,\u0641\u0631\u062f\u0648\u0633,9,\u0628\u064a\u0631\u062c\u0646\u062f,9,\u0646\u0647\u0628\u0646\u062f\u0627\u0646,9,\u0633\u0631\u0628\u064a\u0634\u0647,9,\u0637\u0628\u0633 \u0645\u0633\u06cc\u0646\u0627,9,\u0642\u0647\u0633\u062a\u0627\u0646,9,\u062f\u0631\u0645\u06cc\u0627\u0646"+
            "}{10,\u0645\u0634\u0647\u062f,10,\u0646\u064a\u0634\u0627\u0628\u0648\u0631,10,\u0633\u0628\u0632\u0648\u0627\u0631,10,\u0643\u0627\u0634\u0645\u0631,10,\u06af\u0646\u0627\u0628\u0627\u062f,10,\u0637\u0628\u0633,10,\u062a\u0631\u0628\u062a \u062d\u064a\u062f\u0631\u064a\u0647,10,\u062e\u0648\u0627\u0641,10,\u062a\u0631\u0628\u062a \u062c\u0627\u0645,10,\u062a\u0627\u064a\u0628\u0627\u062f,10,\u0642\u0648\u0686\u0627\u0646,10,\u0633\u0631\u062e\u0633,10,\u0628\u0631\u062f\u0633\u0643\u0646,10,\u0641\u0631\u064a\u0645\u0627\u0646,10,\u0686\u0646\u0627\u0631\u0627\u0646,10,\u062f\u0631\u06af\u0632,10,\u0643\u0644\u0627\u062a,10,\u0637\u0631\u0642\u0628\u0647,10,\u0633\u0631 \u0648\u0644\u0627\u06cc\u062a"+
            "}{11,\u0628\u062c\u0646\u0648\u0631\u062f,11,\u0627\u0633\u0641\u0631\u0627\u064a\u0646,11,\u062c\u0627\u062c\u0631\u0645,11,\u0634\u064a\u0631\u0648\u0627\u0646,11,\u0622\u0634\u062e\u0627\u0646\u0647,11,\u06af\u0631\u0645\u0647,11,\u0633\u0627\u0631\u0648\u062c"+
            "}{12,\u0627\u0647\u0648\u0627\u0632,12,\u0627\u064a\u0631\u0627\u0646\u0634\u0647\u0631,12,\u0634\u0648\u0634,12,\u0622\u0628\u0627\u062f\u0627\u0646,12,\u062e\u0631\u0645\u0634\u0647\u0631,12,\u0645\u0633\u062c\u062f \u0633\u0644\u064a\u0645\u0627\u0646,12,\u0627\u064a\u0630\u0647,12,\u0634\u0648\u0634\u062a\u0631,12,\u0627\u0646\u062f\u064a\u0645\u0634\u0643,12,\u0633\u0648\u0633\u0646\u06af\u0631\u062f,12,\u0647\u0648\u064a\u0632\u0647,12,\u062f\u0632\u0641\u0648\u0644,12,\u0634\u0627\u062f\u06af\u0627\u0646,12,\u0628\u0646\u062f\u0631 \u0645\u0627\u0647\u0634\u0647\u0631,12,\u0628\u0646\u062f\u0631 \u0627\u0645\u0627\u0645 \u062e\u0645\u064a\u0646\u064a,12,\u0627\u0645\u064a\u062f\u064a\u0647,12,\u0628\u0647\u0628\u0647\u0627\u0646,12,\u0631\u0627\u0645\u0647\u0631\u0645\u0632,12,\u0628\u0627\u063a \u0645\u0644\u0643,12,\u0647\u0646\u062f\u064a\u062c\u0627\u0646,12,\u0644\u0627\u0644\u064a,12,\u0631\u0627\u0645\u0634\u06cc\u0631,12,\u062d\u0645\u06cc\u062f\u06cc\u0647,12,\u062f\u063a\u0627\u063a\u0644\u0647,12,\u0645\u0644\u0627\u062b\u0627\u0646\u06cc,12,\u0634\u0627\u062f\u06af\u0627\u0646,12,\u0648\u06cc\u0633\u06cc"+
            "}{13,\u0632\u0646\u062c\u0627\u0646,13,\u0627\u0628\u0647\u0631,13,\u062e\u062f\u0627\u0628\u0646\u062f\u0647,13,\u0643\u0627\u0631\u0645,13,\u0645\u0627\u0647\u0646\u0634\u0627\u0646,13,\u062e\u0631\u0645\u062f\u0631\u0647,13,\u0627\u064a\u062c\u0631\u0648\u062f,13,\u0632\u0631\u064a\u0646 \u0622\u0628\u0627\u062f,13,\u0622\u0628 \u0628\u0631,13,\u0642\u064a\u062f\u0627\u0631"+
            "}{14,\u0633\u0645\u0646\u0627\u0646,14,\u0634\u0627\u0647\u0631\u0648\u062f,14,\u06af\u0631\u0645\u0633\u0627\u0631,14,\u0627\u064a\u0648\u0627\u0646\u0643\u064a,14,\u062f\u0627\u0645\u063a\u0627\u0646,14,\u0628\u0633\u0637\u0627\u0645"+
            "}{15,\u0632\u0627\u0647\u062f\u0627\u0646,15,\u0686\u0627\u0628\u0647\u0627\u0631,15,\u062e\u0627\u0634,15,\u0633\u0631\u0627\u0648\u0627\u0646,15,\u0632\u0627\u0628\u0644,15,\u0633\u0631\u0628\u0627\u0632,15,\u0646\u064a\u0643\u0634\u0647\u0631,15,\u0627\u064a\u0631\u0627\u0646\u0634\u0647\u0631,15,\u0631\u0627\u0633\u0643,15,\u0645\u064a\u0631\u062c\u0627\u0648\u0647"+
            "}{16,\u0634\u064a\u0631\u0627\u0632,16,\u0627\u0642\u0644\u064a\u062f,16,\u062f\u0627\u0631\u0627\u0628,16,\u0641\u0633\u0627,16,\u0645\u0631\u0648\u062f\u0634\u062a,16,\u062e\u0631\u0645 \u0628\u064a\u062f,16,\u0622\u0628\u0627\u062f\u0647,16,\u0643\u0627\u0632\u0631\u0648\u0646,16,\u0645\u0645\u0633\u0646\u064a,16,\u0633\u067e\u064a\u062f\u0627\u0646,16,\u0644\u0627\u0631,16,\u0641\u064a\u0631\u0648\u0632 \u0622\u0628\u0627\u062f,16,\u062c\u0647\u0631\u0645,16,\u0646\u064a \u0631\u064a\u0632,16,\u0627\u0633\u062a\u0647\u0628\u0627\u0646,16,\u0644\u0627\u0645\u0631\u062f,16,\u0645\u0647\u0631,16,\u062d\u0627\u062c\u064a \u0622\u0628\u0627\u062f,16,\u0646\u0648\u0631\u0622\u0628\u0627\u062f,16,\u0627\u0631\u062f\u0643\u0627\u0646,16,\u0635\u0641\u0627\u0634\u0647\u0631,16,\u0627\u0631\u0633\u0646\u062c\u0627\u0646,16,\u0642\u064a\u0631\u0648\u0643\u0627\u0631\u0632\u064a\u0646,16,\u0633\u0648\u0631\u064a\u0627\u0646,16,\u0641\u0631\u0627\u0634\u0628\u0646\u062f,16,\u0633\u0631\u0648\u0633\u062a\u0627\u0646,16,\u0627\u0631\u0698\u0646,16,\u06af\u0648\u064a\u0645,16,\u062f\u0627\u0631\u064a\u0648\u0646,16,\u0632\u0631\u0642\u0627\u0646,16,\u062e\u0627\u0646 \u0632\u0646\u06cc\u0627\u0646,16,\u06a9\u0648\u0627\u0631,16,\u062f\u0647 \u0628\u06cc\u062f,16,\u0628\u0627\u0628 \u0627\u0646\u0627\u0631/\u062e\u0641\u0631,16,\u0628\u0648\u0627\u0646\u0627\u062a,16,\u062e\u0631\u0627\u0645\u0647,16,\u062e\u0646\u062c,16,\u0633\u06cc\u0627\u062e \u062f\u0627\u0631\u0646\u06af\u0648\u0646"+
            "}{17,\u0642\u0632\u0648\u064a\u0646,17,\u062a\u0627\u0643\u0633\u062a\u0627\u0646,17,\u0622\u0628\u064a\u0643,17,\u0628\u0648\u0626\u064a\u0646 \u0632\u0647\u0631\u0627"+
            "}{18,\u0642\u0645"+
            "}{19,\u0637\u0627\u0644\u0642\u0627\u0646,19,\u0646\u0638\u0631\u0622\u0628\u0627\u062f,19,\u0627\u0634\u062a\u0647\u0627\u0631\u062f,19,\u0647\u0634\u062a\u06af\u0631\u062f,19,\u0643\u0646,19,\u0622\u0633\u0627\u0631\u0627,19,\u0634\u0647\u0631\u06a9 \u06af\u0644\u0633\u062a\u0627\u0646,19,\u0641\u0631\u062f\u06cc\u0633,19,\u0627\u0646\u062f\u06cc\u0634\u0647,19,\u0643\u0631\u062c,19,\u0646\u0638\u0631 \u0622\u0628\u0627\u062f,19,\u06af\u0648\u0647\u0631\u062f\u0634\u062a,19,\u0645\u0627\u0647\u062f\u0634\u062a,19,\u0645\u0634\u06a9\u06cc\u0646 \u062f\u0634\u062a"+
            "}{20,\u0633\u0646\u0646\u062f\u062c,20,\u062f\u064a\u0648\u0627\u0646\u062f\u0631\u0647,20,\u0628\u0627\u0646\u0647,20,\u0628\u064a\u062c\u0627\u0631,20,\u0633\u0642\u0632,20,\u0643\u0627\u0645\u064a\u0627\u0631\u0627\u0646,20,\u0642\u0631\u0648\u0647,20,\u0645\u0631\u064a\u0648\u0627\u0646,20,\u0635\u0644\u0648\u0627\u062a \u0622\u0628\u0627\u062f,20,\u062d\u0633\u0646 \u0622\u0628\u0627\u062f"+
            "}{21,\u0643\u0631\u0645\u0627\u0646,21,\u0631\u0627\u0648\u0631,21,\u0628\u0627\u0628\u0643,21,\u0627\u0646\u0627\u0631,21,\u06a9\u0648\u0647\u0628\u0646\u0627\u0646,21,\u0631\u0641\u0633\u0646\u062c\u0627\u0646,21,\u0628\u0627\u0641\u062a,21,\u0633\u064a\u0631\u062c\u0627\u0646,21,\u0643\u0647\u0646\u0648\u062c,21,\u0632\u0631\u0646\u062f,21,\u0628\u0645,21,\u062c\u064a\u0631\u0641\u062a,21,\u0628\u0631\u062f\u0633\u064a\u0631"+
            "}{22,\u0643\u0631\u0645\u0627\u0646\u0634\u0627\u0647,22,\u0627\u0633\u0644\u0627\u0645 \u0622\u0628\u0627\u062f \u063a\u0631\u0628,22,\u0633\u0631 \u067e\u0644 \u0630\u0647\u0627\u0628,22,\u0643\u0646\u06af\u0627\u0648\u0631,22,\u0633\u0646\u0642\u0631,22,\u0642\u0635\u0631 \u0634\u064a\u0631\u064a\u0646,22,\u06af\u064a\u0644\u0627\u0646 \u063a\u0631\u0628,22,\u0647\u0631\u0633\u064a\u0646,22,\u0635\u062d\u0646\u0647,22,\u067e\u0627\u0648\u0647,22,\u062c\u0648\u0627\u0646\u0631\u0648\u062f,22,\u0634\u0627\u0647\u0648"+
            "}{23,\u064a\u0627\u0633\u0648\u062c,23,\u06af\u0686\u0633\u0627\u0631\u0627\u0646,23,\u062f\u0646\u0627,23,\u062f\u0648\u06af\u0646\u0628\u062f\u0627\u0646,23,\u0633\u064a \u0633\u062e\u062a,23,\u062f\u0647\u062f\u0634\u062a,23,\u0644\u064a\u0643\u0643"+
            "}{24,\u06af\u0631\u06af\u0627\u0646,24,\u0622\u0642 \u0642\u0644\u0627,24,\u06af\u0646\u0628\u062f \u0643\u0627\u0648\u0648\u0633,24,\u0639\u0644\u064a \u0622\u0628\u0627\u062f \u0643\u062a\u0648\u0644,24,\u0645\u064a\u0646\u0648 \u062f\u0634\u062a,24,\u062a\u0631\u0643\u0645\u0646,24,\u0643\u0631\u062f\u0643\u0648\u064a,24,\u0628\u0646\u062f\u0631 \u06af\u0632,24,\u0643\u0644\u0627\u0644\u0647,24,\u0622\u0632\u0627\u062f \u0634\u0647\u0631,24,\u0631\u0627\u0645\u064a\u0627\u0646"+
            "}{25,\u0631\u0634\u062a,25,\u0645\u0646\u062c\u064a\u0644,25,\u0644\u0646\u06af\u0631\u0648\u062f,25,\u0631\u0648\u062f \u0633\u0631,25,\u062a\u0627\u0644\u0634,25,\u0622\u0633\u062a\u0627\u0631\u0627,25,\u0645\u0627\u0633\u0648\u0644\u0647,25,\u0622\u0633\u062a\u0627\u0646\u0647 \u0627\u0634\u0631\u0641\u064a\u0647,25,\u0631\u0648\u062f\u0628\u0627\u0631,25,\u0641\u0648\u0645\u0646,25,\u0635\u0648\u0645\u0639\u0647 \u0633\u0631\u0627,25,\u0628\u0646\u062f\u0631\u0627\u0646\u0632\u0644\u064a,25,\u0643\u0644\u0627\u0686\u0627\u064a,25,\u0647\u0634\u062a\u067e\u0631,25,\u0631\u0636\u0648\u0627\u0646 \u0634\u0647\u0631,25,\u0645\u0627\u0633\u0627\u0644,25,\u0634\u0641\u062a,25,\u0633\u064a\u0627\u0647\u0643\u0644,25,\u0627\u0645\u0644\u0634,25,\u0644\u0627\u0647\u06cc\u062c\u0627\u0646,25,\u062e\u0634\u06a9 \u0628\u064a\u062c\u0627\u0631,25,\u062e\u0645\u0627\u0645,25,\u0644\u0634\u062a \u0646\u0634\u0627,25,\u0628\u0646\u062f\u0631 \u06a9\u064a\u0627\u0634\u0647\u0631"+
            "}{26,\u062e\u0631\u0645 \u0622\u0628\u0627\u062f,26,\u0645\u0627\u0647\u0634\u0647\u0631,26,\u062f\u0632\u0641\u0648\u0644,26,\u0628\u0631\u0648\u062c\u0631\u062f,26,\u062f\u0648\u0631\u0648\u062f,26,\u0627\u0644\u064a\u06af\u0648\u062f\u0631\u0632,26,\u0627\u0632\u0646\u0627,26,\u0646\u0648\u0631 \u0622\u0628\u0627\u062f,26,\u0643\u0648\u0647\u062f\u0634\u062a,26,\u0627\u0644\u0634\u062a\u0631,26,\u067e\u0644\u062f\u062e\u062a\u0631"+
            "}{27,\u0633\u0627\u0631\u064a,27,\u0622\u0645\u0644,27,\u0628\u0627\u0628\u0644,27,\u0628\u0627\u0628\u0644\u0633\u0631,27,\u0628\u0647\u0634\u0647\u0631,27,\u062a\u0646\u0643\u0627\u0628\u0646,27,\u062c\u0648\u064a\u0628\u0627\u0631,27,\u0686\u0627\u0644\u0648\u0633,27,\u0631\u0627\u0645\u0633\u0631,27,\u0633\u0648\u0627\u062f \u0643\u0648\u0647,27,\u0642\u0627\u0626\u0645 \u0634\u0647\u0631,27,\u0646\u0643\u0627,27,\u0646\u0648\u0631,27,\u0628\u0644\u062f\u0647,27,\u0646\u0648\u0634\u0647\u0631,27,\u067e\u0644 \u0633\u0641\u064a\u062f,27,\u0645\u062d\u0645\u0648\u062f \u0622\u0628\u0627\u062f,27,\u0641\u0631\u064a\u062f\u0648\u0646 \u0643\u0646\u0627\u0631"+
            "}{28,\u0627\u0631\u0627\u0643,28,\u0622\u0634\u062a\u064a\u0627\u0646,28,\u062a\u0641\u0631\u0634,28,\u062e\u0645\u064a\u0646,28,\u062f\u0644\u064a\u062c\u0627\u0646,28,\u0633\u0627\u0648\u0647,28,\u0633\u0631\u0628\u0646\u062f,28,\u0645\u062d\u0644\u0627\u062a,28,\u0634\u0627\u0632\u0646\u062f"+
            "}{29,\u0628\u0646\u062f\u0631\u0639\u0628\u0627\u0633,29,\u0642\u0634\u0645,29,\u0643\u064a\u0634,29,\u0628\u0646\u062f\u0631 \u0644\u0646\u06af\u0647,29,\u0628\u0633\u062a\u0643,29,\u062d\u0627\u062c\u064a \u0622\u0628\u0627\u062f,29,\u062f\u0647\u0628\u0627\u0631\u0632,29,\u0627\u0646\u06af\u0647\u0631\u0627\u0646,29,\u0645\u064a\u0646\u0627\u0628,29,\u0627\u0628\u0648\u0645\u0648\u0633\u064a,29,\u0628\u0646\u062f\u0631 \u062c\u0627\u0633\u0643,29,\u062a\u0646\u0628 \u0628\u0632\u0631\u06af,29,\u0628\u0646\u062f\u0631 \u062e\u0645\u06cc\u0631,29,\u067e\u0627\u0631\u0633\u06cc\u0627\u0646,29,\u0642\u0634\u0645"+
            "}{30,\u0647\u0645\u062f\u0627\u0646,30,\u0645\u0644\u0627\u064a\u0631,30,\u062a\u0648\u064a\u0633\u0631\u0643\u0627\u0646,30,\u0646\u0647\u0627\u0648\u0646\u062f,30,\u0643\u0628\u0648\u062f\u0631 \u0627\u0647\u0646\u06af,30,\u0631\u0632\u0646,30,\u0627\u0633\u062f\u0622\u0628\u0627\u062f,30,\u0628\u0647\u0627\u0631"+
            "}{31,\u064a\u0632\u062f,31,\u062a\u0641\u062a,31,\u0627\u0631\u062f\u0643\u0627\u0646,31,\u0627\u0628\u0631\u0643\u0648\u0647,31,\u0645\u064a\u0628\u062f,31,\u0637\u0628\u0633,31,\u0628\u0627\u0641\u0642,31,\u0645\u0647\u0631\u064a\u0632,31,\u0627\u0634\u0643\u0630\u0631,31,\u0647\u0631\u0627\u062a,31,\u062e\u0636\u0631\u0622\u0628\u0627\u062f,31,\u0634\u0627\u0647\u062f\u064a\u0647,31,\u062d\u0645\u06cc\u062f\u06cc\u0647 \u0634\u0647\u0631,31,\u0633\u06cc\u062f \u0645\u06cc\u0631\u0632\u0627,31,\u0632\u0627\u0631\u0686"+
            "}";

    /**
     * Latest sp1 position. 0 is the prompt entry, whose text is still sent because the save
     * handler does not check this field.
     */
    int TypeSelect1 = 0;
    int TypeSelect2 = 0;
    /**
     * Latest sp10 position, checked by the save handler, where 0 blocks saving. getProfile also
     * sets it directly, only to mark that some region matched.
     */
    int TypeSelect10 = 0;
    /**
     * Latest sp11 position. 0 blocks saving unless SUPER is set.
     */
    int TypeSelect11 = 0;
    /**
     * Latest spHide position (0, 1 or 2). btn2 sends it as a decimal string, and getProfile
     * restores it from field 15.
     */
    int TypeSelecteHIDE = 0;
    /**
     * While true, the sp10 listener's first non-zero callback only clears this flag and does not
     * call FillCity. That keeps the city position that getProfile has just chosen from being lost
     * to another adapter rebuild. getProfile clears it early when there is no profile or no region
     * matched, so the user's own picks refill sp11 at once.
     */
    boolean First = true;
    /**
     * Empty unless field 13 of the profile is one of the three role strings checked in getProfile.
     * When set, the save handler skips the region and city checks and sends this value back
     * unchanged in the city slot.
     */
    String SUPER = "";

    /**
     * Set just before FileExplorer is started, so that onResume reads FileExplorer.Result only
     * when returning from the picker and not on every resume.
     */
    boolean FileManagerSEL = false;

    /**
     * Serves two purposes: it is the function name passed to Data.SendMessageAndFile, and it is
     * the list searched for the picked file's extension. For example, "jpeg" is found inside it,
     * so the crop starts; "gif" is not, so a toast is shown.
     */
    String funUpload = "ProfileImage-png-jpg-jpeg";
    String DataUpload = "";
    /**
     * Local path of the cropped image. It stays empty until a crop returns RESULT_OK, and it is
     * only read by setProfile, which uploads it after a successful save.
     */
    String FileSelect = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands this activity to MainFirst.RemRam after the framework teardown in super.onDestroy.
        MainFirst.RemRam(this);
    }
    @Override
    public void finish()
    {
        // Clears the static handle before the framework starts closing the screen, so the handle
        // never points to a finishing instance.
        AC=null;
        super.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default handler is process-wide, so any uncaught exception on any thread after this
        // point is handled by a handler tagged with this screen's name, not only exceptions from
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("ProfileComplete"));
        super.onCreate(savedInstanceState);
        // Must come before setTheme and every findViewById below, which look up views in this
        // layout.
        setContentView(R.layout.activity_profile_complete);
        // Loaded once here and applied to the labels, inputs, checkboxes and buttons. setTheme and
        // the C3 dialog load or use the same asset.
        Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");


        // Colours the toolbar and system bars from Sync.Theme and puts the given text in the
        // toolbar title view.
        setTheme("تكميل پروفايل");

        ImageView img = findViewById(R.id.Takmil);
        // The fixed ObjectKey signature becomes part of Glide's cache key, and
        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk. Once cached,
        // the image is reused until the signature string changes.
        Glide.with(ProfileComplete.this)
                .load("https://files.example/IT/UploadIcon/profile.png")
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .into(img);


        // Read-only labels that only get the font and, in night mode, white text. lab8 and lab9
        // get the font but no night colour.
        TextView lab= findViewById(R.id.lab1);
        TextView lab2= findViewById(R.id.lab2);
        TextView lab3= findViewById(R.id.lab3);
        TextView lab4= findViewById(R.id.lab4);
        TextView lab5= findViewById(R.id.lab5);
        TextView lab6= findViewById(R.id.lab6);
        TextView lab7= findViewById(R.id.lab66);
        TextView lab8= findViewById(R.id.lab88);
        TextView lab9= findViewById(R.id.lab89);
        lab10= findViewById(R.id.lab10);
        lab11= findViewById(R.id.lab11);

        lab.setTypeface(font);
        lab2.setTypeface(font);
        lab3.setTypeface(font);
        lab4.setTypeface(font);
        lab5.setTypeface(font);
        lab6.setTypeface(font);
        lab7.setTypeface(font);
        lab10.setTypeface(font);
        lab11.setTypeface(font);
        lab8.setTypeface(font);
        lab9.setTypeface(font);



        // The static handle is published here, before the profile request made by FunectionLoad at
        // the end of onCreate.
        AC=this;
        txtyear= findViewById(R.id.txtyear);
        txtmounth= findViewById(R.id.txtmounth);
        txtday= findViewById(R.id.txtday);
        txtabout= findViewById(R.id.txtAbout);
        txtmahbob= findViewById(R.id.txtmahbob);
        txtJob= findViewById(R.id.txtJob);
        txtInstagram=findViewById(R.id.txtInstagram);
        txtInstagram.setTypeface(font);

        txtyear.setTypeface(font);
        txtmounth.setTypeface(font);
        txtday.setTypeface(font);
        txtabout.setTypeface(font);
        txtmahbob.setTypeface(font);

        C1= findViewById(R.id.c1);
        C2= findViewById(R.id.c2);
        C3= findViewById(R.id.c3);
        C4= findViewById(R.id.c4);
        C5= findViewById(R.id.c5);

        // Runs only when the click leaves C3 checked. It shows a notice that cannot be cancelled
        // and has a single button with an empty handler. The box stays checked after the dialog
        // closes, and unchecking shows nothing.
        C3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (C3.isChecked())
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(ProfileComplete.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("توجه در صورت فعال کردن این گزینه شماره همراه شما در پروفایل شما به طور کامل برای عموم به نمایش گذاشته خواهد شد");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"متوجه شدم",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();

                    // These lookups must follow show(), because an AlertDialog only creates its
                    // content views when it is first shown. Before that, they would return null.
                    TextView message = alertDialog.findViewById(android.R.id.message);
                    TextView title = alertDialog.findViewById(R.id.alertTitle);
                    Button nbutton = alertDialog.findViewById(android.R.id.button1);
                    Button nbutton2 = alertDialog.findViewById(android.R.id.button2);
                    Button nbutton3= alertDialog.findViewById(android.R.id.button3);

                    //change font

                    message.setTypeface(font);
                    title.setTypeface(font);
                    nbutton.setTypeface(font);
                    nbutton2.setTypeface(font);
                    nbutton3.setTypeface(font);

                    // In night mode, only the dialog background and message colour change. The
                    // title and buttons keep their default colours.
                    if (Sync.Night) {
                        alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        message.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        C1.setTypeface(font);
        C2.setTypeface(font);
        C3.setTypeface(font);
        C4.setTypeface(font);
        C5.setTypeface(font);

        Button btnImage= findViewById(R.id.btnImage);
        btnImage.setTypeface(font);
        // Opens the file picker. The chosen image comes back through onResume and the crop result,
        // not through this handler.
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectFileUpload();
            }
        });

        sp1 = findViewById(R.id.sp1);
        sp2 = findViewById(R.id.sp2);

        // Options for spHide. Only the position is used, so the order of these three entries is
        // the value sent by btn2 and restored from field 15.
        STATUS_LIST = new ArrayList<>();
        STATUS_LIST.add((new StatusBean(" مشاهده نمایش فعالیت و آنلاینی در پروفایل","")));
        STATUS_LIST.add((new StatusBean("عدم مشاهده آنلاینی و فعالیت 1 هفته 800 سکه","")));
        STATUS_LIST.add((new StatusBean("عدم مشاهده آنلاینی و فعالیت 1 ماه 3000 سکه","")));
        // Each spinner setup is wrapped so that an exception leaves that spinner without an
        // adapter while the rest of onCreate still runs. The exception is dropped without any
        // message.
        try {

            spHide = findViewById(R.id.sphide);
            Resources res = getResources();
            AdapterSpan adapter = new AdapterSpan(ProfileComplete.this, R.layout.itemspan, STATUS_LIST, res);
            spHide.setAdapter(adapter);
            spHide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    TypeSelecteHIDE = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    TypeSelecteHIDE = 0;
                }

            });
        }
        catch (Exception ex)
        {
        }


        // The field is reassigned here. From now on STATUS_LIST means the sp1 options, which is
        // what the save handler and getProfile read.
        STATUS_LIST = new ArrayList<>();
        STATUS_LIST.add((new StatusBean("جنسيت خود را انتخاب كنيد","")));
        STATUS_LIST.add((new StatusBean("پسر - مجرد","")));
        STATUS_LIST.add((new StatusBean("دخمل - مجرد","")));
        STATUS_LIST.add((new StatusBean("آقا - متاهل","")));
        STATUS_LIST.add((new StatusBean("خانم - متاهل","")));

        // sp1 stores the option text in field 3. getProfile finds the entry with equal text, so
        // the stored text must match one of these strings exactly to be restored.
        try {

            sp1 = findViewById(R.id.sp1);
            Resources res = getResources();
            AdapterSpan adapter = new AdapterSpan(ProfileComplete.this, R.layout.itemspan, STATUS_LIST, res);
            sp1.setAdapter(adapter);
            sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    TypeSelect1 = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    TypeSelect1 = 0;
                }

            });
        }
        catch (Exception ex)
        {
        }


        // Same scheme as sp1. The selected text goes into field 4, and getProfile restores it by
        // text comparison against this list.
        STATUS_LIST2 = new ArrayList<>();
        STATUS_LIST2.add((new StatusBean("ميزان تحصيلات خود را انتخاب كنيد","")));
        STATUS_LIST2.add((new StatusBean("بي سواد","")));
        STATUS_LIST2.add((new StatusBean("راهنمايي","")));
        STATUS_LIST2.add((new StatusBean("سيكل","")));
        STATUS_LIST2.add((new StatusBean("دبيرستان","")));
        STATUS_LIST2.add((new StatusBean("پشت كنكور","")));
        STATUS_LIST2.add((new StatusBean("ديپلم","")));
        STATUS_LIST2.add((new StatusBean("تحصيل در فوق ديپلم","")));
        STATUS_LIST2.add((new StatusBean("فوق ديپلم","")));
        STATUS_LIST2.add((new StatusBean("تحصيل در كارشناسي","")));
        STATUS_LIST2.add((new StatusBean("كارشناسي","")));
        STATUS_LIST2.add((new StatusBean("تحصيل در كارشناسي ارشد","")));
        STATUS_LIST2.add((new StatusBean("كارشناس ارشد","")));
        STATUS_LIST2.add((new StatusBean("تحصيل در دكترا","")));
        STATUS_LIST2.add((new StatusBean("دكترا","")));
        STATUS_LIST2.add((new StatusBean("تحصيل در فوق دكترا","")));
        STATUS_LIST2.add((new StatusBean("فوق دكترا","")));
        try {
            sp2 = findViewById(R.id.sp2);
            Resources res = getResources();
            AdapterSpan adapter = new AdapterSpan(ProfileComplete.this, R.layout.itemspan, STATUS_LIST2, res);
            sp2.setAdapter(adapter);
            sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    TypeSelect2 = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    TypeSelect2 = 0;
                }

            });
        }
        catch (Exception ex)
        {
        }



        // STATUS_LIST11 is started empty here and filled only by FillCity. Until a region is
        // applied, sp11 has no adapter.
        STATUS_LIST10 = new ArrayList<>();
        STATUS_LIST11 = new ArrayList<>();
        STATUS_LIST10.add((new StatusBean("استان خود را انتخاب کنید","")));
        STATUS_LIST10.add((new StatusBean("آذربایجان شرقی","")));
        STATUS_LIST10.add((new StatusBean("آذربایجان غربی","")));
        STATUS_LIST10.add((new StatusBean("اردبیل","")));
        STATUS_LIST10.add((new StatusBean("اصفهان","")));
        STATUS_LIST10.add((new StatusBean("ایلام","")));
        STATUS_LIST10.add((new StatusBean("بوشهر","")));
        STATUS_LIST10.add((new StatusBean("تهران","")));
        STATUS_LIST10.add((new StatusBean("چهارمحال و بختیاری","")));
        STATUS_LIST10.add((new StatusBean("خراسان جنوبی","")));
        STATUS_LIST10.add((new StatusBean("خراسان رضوی","")));
        STATUS_LIST10.add((new StatusBean("خراسان شمالی","")));
        STATUS_LIST10.add((new StatusBean("خوزستان","")));
        STATUS_LIST10.add((new StatusBean("زنجان","")));
        STATUS_LIST10.add((new StatusBean("سمنان","")));
        STATUS_LIST10.add((new StatusBean("سیستان و بلوچستان","")));
        STATUS_LIST10.add((new StatusBean("فارس","")));
        STATUS_LIST10.add((new StatusBean("قزوین","")));
        STATUS_LIST10.add((new StatusBean("قم","")));
        STATUS_LIST10.add((new StatusBean("البرز","")));
        STATUS_LIST10.add((new StatusBean("کردستان","")));
        STATUS_LIST10.add((new StatusBean("کرمان","")));
        STATUS_LIST10.add((new StatusBean("کرمانشاه","")));
        STATUS_LIST10.add((new StatusBean("کهگیلویه و بویراحمد","")));
        STATUS_LIST10.add((new StatusBean("گلستان","")));
        STATUS_LIST10.add((new StatusBean("گیلان","")));
        STATUS_LIST10.add((new StatusBean("لرستان","")));
        STATUS_LIST10.add((new StatusBean("مازندران","")));
        STATUS_LIST10.add((new StatusBean("مرکزی","")));
        STATUS_LIST10.add((new StatusBean("هرمزگان","")));
        STATUS_LIST10.add((new StatusBean("همدان","")));
        STATUS_LIST10.add((new StatusBean("یزد","")));
        // Looked up outside the try because the sp10 listener and FillCity both use it, even if
        // the sp10 setup fails.
        sp11 = findViewById(R.id.sp11);
        try {
            sp10 = findViewById(R.id.sp10);
            Resources res = getResources();
            AdapterSpan adapter = new AdapterSpan(ProfileComplete.this, R.layout.itemspan, STATUS_LIST10, res);
            sp10.setAdapter(adapter);
            sp10.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Position 0 is the prompt. It hides the city label and picker at once with
                    // alpha 0. Any other position fades them in over 1000 ms and, once First is
                    // false, refills sp11 for the new region.
                    TypeSelect10 = position;
                    if (position == 0) {
                        lab11.setAlpha(0.0f);
                        sp11.setAlpha(0.0f);
                    } else {
                        lab11.animate().alpha(1.0f).setDuration(1000);
                        sp11.animate().alpha(1.0f).setDuration(1000);
                        // The first non-zero selection after startup is usually the one getProfile
                        // applied, and getProfile has already called FillCity and chosen the city
                        // itself.
                        if (First == false) {
                            FillCity();
                        } else {
                            First = false;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    TypeSelect10 = 0;
                }

            });
        }
        catch (Exception ex)
        {
        }




        // Night colours for the page background, labels, checkboxes, spinners and inputs. spHide,
        // lab8 and lab9 are left out and keep their day colours.
        if (Sync.Night)
        {
            LinearLayout mvs=findViewById(R.id.mvs);
            mvs.setBackgroundColor(Color.BLACK);

            lab.setTextColor(Color.WHITE);
            lab2.setTextColor(Color.WHITE);
            lab3.setTextColor(Color.WHITE);
            lab4.setTextColor(Color.WHITE);
            lab5.setTextColor(Color.WHITE);
            lab6.setTextColor(Color.WHITE);
            lab7.setTextColor(Color.WHITE);
            lab10.setTextColor(Color.WHITE);
            lab11.setTextColor(Color.WHITE);

            C1.setBackgroundColor(Color.parseColor("#3F3F3F"));
            C1.setTextColor(Color.WHITE);
            C2.setBackgroundColor(Color.parseColor("#3F3F3F"));
            C2.setTextColor(Color.WHITE);
            C3.setBackgroundColor(Color.parseColor("#3F3F3F"));
            C3.setTextColor(Color.WHITE);
            C4.setBackgroundColor(Color.parseColor("#3F3F3F"));
            C4.setTextColor(Color.WHITE);
            C5.setBackgroundColor(Color.parseColor("#3F3F3F"));
            C5.setTextColor(Color.WHITE);

            sp1.setBackgroundColor(Color.parseColor("#3F3F3F"));
            sp2.setBackgroundColor(Color.parseColor("#3F3F3F"));

            sp10.setBackgroundColor(Color.parseColor("#3F3F3F"));
            sp11.setBackgroundColor(Color.parseColor("#3F3F3F"));

            txtabout= findViewById(R.id.txtAbout);
            txtmahbob= findViewById(R.id.txtmahbob);
            txtJob= findViewById(R.id.txtJob);

            txtyear.setTextColor(Color.WHITE);
            txtyear.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtyear.setHintTextColor(Color.parseColor("#9A9A9A"));

            txtmounth.setTextColor(Color.WHITE);
            txtmounth.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtmounth.setHintTextColor(Color.parseColor("#9A9A9A"));

            txtday.setTextColor(Color.WHITE);
            txtday.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtday.setHintTextColor(Color.parseColor("#9A9A9A"));

            txtabout.setTextColor(Color.WHITE);
            txtabout.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtabout.setHintTextColor(Color.parseColor("#9A9A9A"));

            txtmahbob.setTextColor(Color.WHITE);
            txtmahbob.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtmahbob.setHintTextColor(Color.parseColor("#9A9A9A"));

            txtInstagram.setTextColor(Color.WHITE);
            txtInstagram.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtInstagram.setHintTextColor(Color.parseColor("#9A9A9A"));


            txtJob.setTextColor(Color.WHITE);
            txtJob.setBackgroundColor(Color.parseColor("#3F3F3F"));
            txtJob.setHintTextColor(Color.parseColor("#9A9A9A"));
        }

        // Starts the profile request. Until getProfile handles the reply, the form shows defaults,
        // and any selection the user makes may be overwritten when the reply is applied.
        FunectionLoad();



        Button btn= findViewById(R.id.btn);
        btn.setTypeface(font);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The city slot is either the role value kept in SUPER or "region-city" built from
                // the two pickers. The region and city are validated only when SUPER is empty, and
                // each check returns early with a toast.
                String city = SUPER;
                if (city.equals("")) {
                    if (TypeSelect10 == 0) {
                        ToastC.ToastShow(getApplicationContext(), "استان خود را انتخاب کنید");
                        return;
                    }

                    if (TypeSelect11 == 0) {
                        ToastC.ToastShow(getApplicationContext(), "شهر خود را انتخاب کنید");
                        return;
                    }

                    // For example, sp10 at position 3 and sp11 at position 2 send STATUS_LIST10
                    // entry 3, a hyphen, then STATUS_LIST11 entry 2. getProfile splits field 13 on
                    // "-" to restore both.
                    city = STATUS_LIST10.get(TypeSelect10).status + "-" + STATUS_LIST11.get(TypeSelect11).status;
                }

                // Payload of 15 fields joined with backticks, in this order: 0–2 date parts, 3 sp1
                // text, 4 sp2 text, 5 job, 6 about, 7 mahbob, 8–12 checkbox flags, 13 city slot,
                // 14 Instagram. getProfile reads the same indexes back, plus field 15 for spHide,
                // which btn2 sends separately. Backticks are replaced in the free-text fields so
                // the receiver can split on them.
                Data.DownloadString("setProfile", false, txtyear.getText().toString() + "`" + txtmounth.getText().toString() + "`" + txtday.getText().toString() + "`" +

                        STATUS_LIST.get(TypeSelect1).status + "`" +
                        STATUS_LIST2.get(TypeSelect2).status + "`" +
                        txtJob.getText().toString().replace("`", "'") + "`" +
                        txtabout.getText().toString().replace("`", "'") + "`" +
                        txtmahbob.getText().toString().replace("`", "'") + "`" +
                        (C1.isChecked() ? "1" : "0") + "`" +
                        (C2.isChecked() ? "0" : "1") + "`" +
                        (C3.isChecked() ? "1" : "0") + "`" +
                        (C4.isChecked() ? "1" : "0") + "`" +
                        (C5.isChecked() ? "1" : "0") + "`" +
                        city + "`" +
                        txtInstagram.getText().toString().replace("`", "'")
                );

            }
        });

        Button btn2= findViewById(R.id.btn2);
        btn2.setTypeface(font);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the spHide position, for example "2" for the third option,
                // independent of the main save.
                Data.DownloadString("NoOnlineProfile",false,TypeSelecteHIDE+"");
            }
        });

    }

    /**
     * Handles the save reply. Only "1" counts as success; any other string is shown to the user as
     * a toast, and the screen stays open.
     */
    public void setProfile(String result)
    {
        if (result.equals("1")) {
            // A cropped image exists only when FileSelect is non-empty. Its upload starts only
            // after the profile text has been accepted, and the screen finishes right after, so
            // the upload is not tied to this screen.
            if (!FileSelect.equals(""))
            {
                ToastC.ToastShow(Sync.C,"پروفایل بروز شد در حال ارسال پس زمینه ...");
                Data.SendMessageAndFile(funUpload,Sync.RUNIDUSER,FileSelect,false);
            }
            else
                ToastC.ToastShow(getApplicationContext(),"با موفقیت بروز شد");
            // Called in both success branches, so a successful save always closes the screen
            // whether or not an image is being uploaded.
            finish();
        }

        else
            ToastC.ToastShow(getApplicationContext(),result);

    }

    void FunectionLoad()
    {
        // Sends an empty argument. The reply is handled by getProfile, which applies it to the
        // widgets built in onCreate.
        Data.DownloadString("getProfile",false,"");
    }

    /**
     * Rebuilds sp11 from the Rc group whose number equals sp10's selected position. A new adapter
     * and listener are installed each time, and TypeSelect11 then follows the new list.
     */
    void FillCity()
    {
        // Takes the first occurrence of the position's digits in Rc. This only lands on the
        // group's opening number if those digits appear nowhere earlier in the table.
        int IndSearch=Rc.indexOf(sp10.getSelectedItemPosition()+"",0);
        String Stxt=Rc.substring(IndSearch);
        // Cuts from that position up to the group's closing brace, giving "n,A,n,B,...,n,Z".
        String txtC=Stxt.substring(0,Stxt.indexOf("}",0)); //Load select region

        // Trace with n = 18 and group "{18,X}": the slice is "18,X", removing "18" gives ",X", and
        // splitting gives ["", "X"]. For "n,A,n,B" the result is ",A,,B", which becomes ",A,B",
        // giving ["", "A", "B"]. The leading empty element is why the loop below starts at 1.
        String[] Carray=txtC.replace(sp10.getSelectedItemPosition()+"","").replace(",,",",").split(",");
        STATUS_LIST11.clear();
        // Entry 0 is always the prompt, so a city position of 0 means nothing chosen, and the save
        // handler rejects it when SUPER is empty.
        STATUS_LIST11.add((new StatusBean("شهر خود را انتخاب کنید","")));
        for (int i=1;i<Carray.length;i++)
        {
            STATUS_LIST11.add((new StatusBean(Carray[i],"")));
        }


        Resources res =getResources();
        AdapterSpan adapter =new AdapterSpan(getApplicationContext(), R.layout.itemspan, STATUS_LIST11, res);
        sp11.setAdapter(adapter);
        sp11.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                TypeSelect11=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                TypeSelect11=0;
            }

        });




    }

    /**
     * Applies the reply from the profile request. "0" leaves the form empty and only clears First,
     * so the user's first region pick fills sp11 at once. "-100" shows a toast and closes the
     * screen. Anything else is taken as the backtick-separated profile.
     */
    public void getProfile(String Data)
    {
         if (Data.equals("0"))
        {
            First = false;
            return;
        }

        if (Data.equals("-100"))
        {
            ToastC.ToastShow(getApplicationContext(),"عدم اتصال به اینترنت ");
            finish();
            return;
        }

        // At least 16 fields are expected. Fields 0–2, 14 and 15 are read outside any try, so a
        // shorter reply or a non-numeric field 15 throws here and the rest of the form is not
        // filled.
        String[] d=Data.split("`");

        txtyear.setText(d[0]);
        txtmounth.setText(d[1]);
        txtday.setText(d[2]);

        // Field 15 is the spHide position, the same number btn2 sends.
        spHide.setSelection(Integer.parseInt(d[15]));
        txtInstagram.setText(d[14].trim());

        try {


            // Entries are matched by exact text. If no entry matches, the spinner keeps its
            // current position.
            for (int i = 0; i < STATUS_LIST.size(); i++) {
                if (STATUS_LIST.get(i).status.equals(d[3])) {
                    sp1.setSelection(i);
                    break;
                }
            }

            for (int i = 0; i < STATUS_LIST2.size(); i++) {
                if (STATUS_LIST2.get(i).status.equals(d[4])) {
                    sp2.setSelection(i);
                    break;
                }
            }
        }
        catch(Exception ex)
        {}

        txtJob.setText(d[5]);
        txtabout.setText(d[6]);
        txtmahbob.setText(d[7]);

        if (d[8].equals("1"))
        {
            C1.setChecked(true);
        }
        else
            C1.setChecked(false);

        // Inverse of the other checkboxes, matching the inverted C2 value sent on save.
        if (d[9].equals("1"))
        {
            C2.setChecked(false);
        }
        else
            C2.setChecked(true);

        if (d[10].equals("1"))
        {
            C3.setChecked(true);
        }
        else
            C3.setChecked(false);

        if (d[11].equals("1"))
        {
            C4.setChecked(true);
        }
        else
            C4.setChecked(false);

        if (d[12].equals("1"))
        {
            C5.setChecked(true);
        }
        else
            C5.setChecked(false);



        // For these three role values the region and city pickers are hidden and the value is
        // shown instead. It is also kept in SUPER so that saving sends it back unchanged.
        if (d[13].equals("Supervisor") || d[13].equals("Controller") || d[13].equals("DataCenter") )
        {
            lab10.setVisibility(View.GONE);
            lab11.setVisibility(View.GONE);
            sp10.setVisibility(View.GONE);
            sp11.setVisibility(View.GONE);


            TextView tv = findViewById(R.id.labsuper);
            tv.setVisibility(TextView.VISIBLE);
            tv.setText(d[13]);
            SUPER=d[13];
        }

        try {
            // A value without "-", such as a role string, gives a single-element array. city[1]
            // then throws below and the catch ends the method, after First has already been
            // cleared by the check at 713.
            String[] city = d[13].split("-");


            for (int i = 0; i < STATUS_LIST10.size(); i++) {
                if (STATUS_LIST10.get(i).status.equals(city[0])) {
                    sp10.setSelection(i);
                    // Only marks that a region matched. The real position reaches TypeSelect10
                    // through the sp10 listener when that callback runs.
                    TypeSelect10 = 10;
                    break;
                }
            }

            // Called directly because, while First is true, the listener's callback will not
            // refill sp11. The list must be rebuilt here before the stored city can be looked up
            // in it.
            FillCity();

            // With no matching region, First is cleared so the user's first region choice refills
            // sp11 immediately.
            if (TypeSelect10 == 0) {
                First = false;
            }


            // Sets TypeSelect11 directly as well as the selection, so saving works even if the
            // save happens before the sp11 listener reports the new position.
            for (int i = 0; i < STATUS_LIST11.size(); i++) {
                if (STATUS_LIST11.get(i).status.equals(city[1])) {
                    TypeSelect11 = i;
                    sp11.setSelection(i);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
        }

    }

    /**
     * Sync.Theme is split on "~": element 0 is the toolbar colour and element 1 the navigation and
     * status bar colour. Each part sits in its own try, so a bad navigation-bar colour does not
     * stop the toolbar setup. Any failure inside the second block skips the rest of it.
     */
    public void setTheme(String topic)
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception ex)
        {}
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            // getSupportActionBar below returns this toolbar's bar only after this call.
            setSupportActionBar(toolbar);

            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));

            // Clears the default title so the text shows only in the custom toolbarMessage view.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface font = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");

            TextView mTitle = toolbar.findViewById(R.id.toolbarMessage);
            mTitle.setText(topic);
            mTitle.setTextSize(12);
            mTitle.setTypeface(font);

            Window window = this.getWindow();
            // setStatusBarColor only takes effect when the translucent-status flag is off and the
            // window draws system bar backgrounds, so both flags are set first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Any other item id, such as the Help item added in onCreateOptionsMenu, opens the
        // PagerViewImage screen with a fixed set of extras.
        Intent intent = new Intent(this, PagerViewImage.class);
        intent.putExtra("Fun", "HelpShow");
        intent.putExtra("Data", "30");
        intent.putExtra("Title", "راهنما");
        intent.putExtra("Action", "ShowRN");
        intent.putExtra("Image", "0");
        intent.putExtra("w", 0);
        intent.putExtra("h", 0);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item with no id is added here. onOptionsItemSelected treats every non-home id
        // as this item.
        MenuItem itm = menu.add("Help")
                .setIcon(R.drawable.helpmenu);
        itm.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    //^^^ FUNCTION UPLOAD FILE START
    public void SelectFileUpload()
    {
        if (!checkWriteExternalPermission()) {
            REQPermtion.ShowMessage(ProfileComplete.this, 1, 19);
            return;
        }
        // The picker's choice is not returned as an activity result. It is left in the static
        // FileExplorer.Result, which onResume reads when this flag is set.
        FileManagerSEL = true;
        Intent intent = new Intent(this, FileExplorer.class);
        intent.putExtra("EnableAnySelect", false);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs only on the first resume after the picker was launched. The flag is cleared at
        // once, so later resumes do not start another crop. An empty Result means nothing was
        // picked.
        if (FileManagerSEL) {
            FileManagerSEL = false;

            if (!FileExplorer.Result.equals("")) {
                String FileAddr = FileExplorer.Result;
                // The extension is the text after the last dot, lowercased. For example,
                // "/x/Photo.JPG" becomes "jpg", which is found in funUpload.
                String FileType = FileAddr.toLowerCase().split("[.]")[FileAddr.toLowerCase().split("[.]").length - 1].toLowerCase();

                if (funUpload.indexOf(FileType, 0) >= 0) {
                    // Starts the cropper on the picked file with a 9:16 frame. Its result returns
                    // to onActivityResult under request code 101.
                    Intent intent = CropImage.activity(Uri.fromFile(new File(FileAddr)))
                            .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                            .setCropMenuCropButtonIcon(R.drawable.success2)
                                .setAspectRatio(9,16)
                            .getIntent(this);
                    startActivityForResult(intent, 101);
                }
                else
                {
                    ToastC.ToastShow(this,"فایل پشتیبانی نمیشود");
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK crop replaces FileSelect. Cancelling leaves the previous value, which
        // is empty if no crop has succeeded, so no upload is triggered in that case.
        if (requestCode == 101) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                FileSelect = result.getUri().getPath();
            }
        }
    }
    private static boolean checkWriteExternalPermission() {
        return true;
    }
}
