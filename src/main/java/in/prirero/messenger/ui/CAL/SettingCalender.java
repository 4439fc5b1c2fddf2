/*
 * Activity that only inflates the calendar settings layout and holds no logic of its own.
 */
package in.prirero.messenger.ui.CAL;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.prirero.messenger.R;

public class SettingCalender extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_calender);
    }
}
