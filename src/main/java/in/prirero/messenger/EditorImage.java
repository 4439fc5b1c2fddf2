/*
 * Opens the file explorer as soon as the activity is created. On each resume it reads the
 * explorer's shared static result; when that result holds a single "~"-separated part, it shows it
 * in a toast and loads the BHoma font asset.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EditorImage extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so that crashes during setup are handled too.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler("editimage"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_image);
        Intent intent = new Intent(EditorImage.this, FileExplorer.class);
        intent.putExtra("EnableAnySelect",true);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        if (!FileExplorer.Result.equals("")){
            String Results=FileExplorer.Result;
            String[] Part = Results.split("~");
            if (Part.length==1){
                ToastC.ToastShow(Sync.C, Part[0]);
                try{
                    Typeface.createFromAsset(getApplicationContext ().getAssets (),"Fonts/BHoma.ttf");
                }catch (Exception ignored){}

            }
        }
        super.onResume();
    }
}
