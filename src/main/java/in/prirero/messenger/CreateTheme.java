/*
 * Turns compact text specifications into Android drawables and text styles. Two spec strings,
 * Theme1 for backgrounds and Theme2 for text colour, font and size, are both replaced by database
 * rows the first time CheckEX finds them. customView looks a key up in Theme1, lets CCREATE parse
 * it, optionally stacks a second spec named by its BackGround property, and caches the parsed
 * result in LS. getTheme does the same for Theme2, caching finished Themes objects in LS2.
 * CCREATEStory parses a spec given directly, and the remaining helpers build pressed/normal state
 * lists and convert between pixels and dp.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class CreateTheme {
    /**
     * Background specs as one string of entries shaped key[Prop-arg-arg,Prop-arg,...], each ending
     * with a comma. CCREATE reads the properties Size, BackGround, Alpha, gradient, Shape, Color,
     * Radius, Stroke, Bound, Inset, Action and Padding. A minus sign inside an argument is written
     * as '_' because '-' separates the arguments. Many keys come in pairs, plain and with an n
     * suffix. CheckEX overwrites this value when a Theme1 row exists.
     */
    public static String Theme1 = "a1[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,BackGround-a100,Radius-40-40-40-40-0-0-0-0-40,Stroke-3-#11A811-0-0,Inset-0-0-0-_5]," +
            "a1n[gradient-TOP_BOTTOM-#111F1F-#112E2A-#00000000,Shape-RECTANGLE,Radius-40-40-40-40-0-0-0-0-40,Stroke-3-#111F1F-0-0,Inset-0-0-0-_5]," +
            "a2[Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Color-#119F41]," +
            "a2n[Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Color-#4E4E4E]," +
            "a3[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-3-#11A811-0-0,Inset-0-_5-0-0]," +
            "a3n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-3-#001F1F-0-0,Inset-0-_5-0-0]," +
            "a4[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-3-#11A811-0-0,Inset-0-_5-0-_5]," +
            "a4n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-3-#001F1F-0-0,Inset-0-_5-0-_5]," +
            "a5[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-3-#11A811-0-0,Inset-0-_5-0-0]," +
            "a5n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-3-#001F1F-0-0,Inset-0-_5-0-0]," +
            "a6[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-3-#11A811-0-0,Inset-0-_3-0-0]," +
            "a6n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-3-#001F1F-0-0,Inset-0-_3-0-0]," +
            "a7[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-3-#11A811-0-0,Inset-0-_5-0-0]," +
            "a7n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-3-#001F1F-0-0,Inset-0-_5-0-0]," +
            "a8[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-0-#11A811-0-0,Inset-0-0-0-0,Alpha-99]," +
            "a8n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-0-#001F1F-0-0,Inset-0-0-0-0,Alpha-99]," +
            "a9[BackGround-a200,gradient-TOP_BOTTOM-#FFFFFF-#E5E5E5-#D5DFD3,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a9n[BackGround-a200,gradient-TOP_BOTTOM-#B6B6B6-#C3C3C3-#DDDDDD,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a10[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Color-#ECFEE9,Radius-20-20-20-20-20-20-20-20-20,Stroke-4-#E5E3EC-0-0,Inset-0-0-0-0]," +
            "a10n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Color-#37523D,Radius-20-20-20-20-20-20-20-20-20,Stroke-4-#E5E3EC-0-0,Inset-0-0-0-0]," +
            "a11[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a11n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a12[BackGround-a200,gradient-TOP_BOTTOM-#004E1A-#006823-#00812C,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a12n[BackGround-a200,gradient-TOP_BOTTOM-#004E1A-#006823-#00812C,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a13[BackGround-a200,gradient-TOP_BOTTOM-#001344-#001958-#002071,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a13n[BackGround-a200,gradient-TOP_BOTTOM-#001344-#001958-#002071,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a14[gradient-LEFT_RIGHT-#EAFFF1-#D0FFE0-#9CFFBE,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a14n[gradient-LEFT_RIGHT-#EAFFF1-#D0FFE0-#9CFFBE,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a15[gradient-LEFT_RIGHT-#FFF5EE-#FFE6D4-#FFD7BA,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a15n[gradient-LEFT_RIGHT-#FFF5EE-#FFE6D4-#FFD7BA,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a16[gradient-LEFT_RIGHT-#FFD7BA-#FFE6D4-#FFB987,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a16n[gradient-LEFT_RIGHT-#FFD7BA-#FFE6D4-#FFB987,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a17[gradient-LEFT_RIGHT-#FFD7BA-#FFE6D4-#FFB987,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a17n[gradient-LEFT_RIGHT-#FFD7BA-#FFE6D4-#FFB987,Shape-RECTANGLE,Alpha-30,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a18[BackGround-a200,gradient-TOP_BOTTOM-#88F97D-#CDF6D0-#FFFFFF,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#03352F-0-0,Inset-0-0-0-0]," +
            "a18n[BackGround-a200,gradient-TOP_BOTTOM-#0D3A4A-#114B60-#196D8C,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a19[gradient-TOP_BOTTOM-#FFC619-#FFD24D-#FFDF80,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a19n[gradient-TOP_BOTTOM-#FFC619-#FFD24D-#FFDF80,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a20[gradient-TOP_BOTTOM-#979797-#B1B1B1-#CBCBCB,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a20n[gradient-TOP_BOTTOM-#979797-#B1B1B1-#CBCBCB,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a21[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a21n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a22[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-40,Stroke-3-#11A811-0-0,Inset-0-_3-0-0]," +
            "a22n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-40,Stroke-3-#001F1F-0-0,Inset-0-_3-0-0]," +
            "a23[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-1-#11A811-0-0,Inset-0-0-0-0]," +
            "a23n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-1-#001F1F-0-0,Inset-0-0-0-0]," +
            "a24[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-5-#11A811-0-0,Inset-0-0-0-0]," +
            "a24n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-5-#001F1F-0-0,Inset-0-0-0-0]," +
            "a25[gradient-TOP_BOTTOM-#FFFDFA-#FFFDFA-#FFFDFA,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-5-#F7F6F3-0-0,Inset-0-0-0-0]," +
            "a25n[gradient-TOP_BOTTOM-#11004F-#11004F-#11004F,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-5-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a26[gradient-TOP_BOTTOM-#FFFFFF-#FFFFFF-#FFFFFF,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-0-#F7F5F3-5-0,Inset-0-0-0-0]," +
            "a26n[gradient-TOP_BOTTOM-#000000-#000000-#000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-0-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a27[gradient-TOP_BOTTOM-#F9FAFE-#F9FAFE-#F9FAFE,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a27n[gradient-TOP_BOTTOM-#00004F-#00004F-#00004F,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a28[BackGround-a200,gradient-TOP_BOTTOM-#F9FAFE-#F9FAFE-#F9FAFE,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a28n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a29[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#00B800-0-0,Inset-0-0-0-0]," +
            "a29n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#00B800-0-0,Inset-0-0-0-0]," +
            "a30[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#E60000-0-0,Inset-0-0-0-0]," +
            "a30n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#E60000-0-0,Inset-0-0-0-0]," +
            "a31[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#E6B800-0-0,Inset-0-0-0-0]," +
            "a31n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#E6B800-0-0,Inset-0-0-0-0]," +
            "a32[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#E6B800-0-0,Inset-0-0-0-0]," +
            "a32n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-5-#E6B800-0-0,Inset-0-0-0-0]," +
            "a33[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-0-#E6B800-0-0,Inset-0-0-0-0]," +
            "a33n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-0-#E6B800-0-0,Inset-0-0-0-0]," +
            "a34[gradient-TOP_BOTTOM-#7C2300-#AF3100-#E13F00,Shape-RECTANGLE,Radius-10-10-10-10-10-10-10-10-10,Stroke-0-#E6B800-0-0,Inset-0-0-0-0]," +
            "a34n[gradient-TOP_BOTTOM-#660000-#990000-#B20000,Shape-RECTANGLE,Radius-10-10-10-10-10-10-10-10-10,Stroke-0-#E6B800-0-0,Inset-0-0-0-0]," +
            "a35[BackGround-a200,gradient-TOP_BOTTOM-#058201-#709201-#A1A001,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-3-#D8D8D8-0-0,Inset-0-0-0-0]," +
            "a35n[BackGround-a200,gradient-TOP_BOTTOM-#058201-#709201-#A1A001,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-3-#D8D8D8-0-0,Inset-0-0-0-0]," +
            "a36[BackGround-a200,gradient-TOP_BOTTOM-#660000-#990000-#CB0000,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a36n[BackGround-a200,gradient-TOP_BOTTOM-#660000-#990000-#CB0000,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a37[BackGround-a200,gradient-TOP_BOTTOM-#004E1A-#006823-#00812C,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a37n[BackGround-a200,gradient-TOP_BOTTOM-#004E1A-#006823-#00812C,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a38[BackGround-a200,gradient-TOP_BOTTOM-#0044A2-#005AD4-#0065EE,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a38n[BackGround-a200,gradient-TOP_BOTTOM-#0044A2-#005AD4-#0065EE,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a39[BackGround-a200,gradient-TOP_BOTTOM-#B46B00-#E78900-#FF9801,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a39n[BackGround-a200,gradient-TOP_BOTTOM-#B46B00-#E78900-#FF9801,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a40[BackGround-a200,gradient-TOP_BOTTOM-#769B01-#9CCD01-#AFE601,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a40n[BackGround-a200,gradient-TOP_BOTTOM-#769B01-#9CCD01-#AFE601,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a41[BackGround-a200,gradient-TOP_BOTTOM-#048A01-#769B01-#9BCD01,Shape-RECTANGLE,Radius-10-10-10-20-10-10-10-10-10,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a42[BackGround-a200,gradient-TOP_BOTTOM-#769B01-#AB8801-#ABAA01,Shape-RECTANGLE,Radius-10-10-10-20-10-10-10-10-10,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a43[BackGround-a200,gradient-TOP_BOTTOM-#150189-#013B89-#016C89,Shape-RECTANGLE,Radius-10-10-10-20-10-10-10-10-10,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a44[BackGround-a200,gradient-TOP_BOTTOM-#5A0189-#910157-#AA0102,Shape-RECTANGLE,Radius-10-10-10-20-10-10-10-10-10,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a45[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-0-#11A811-0-0,Inset-0-0-0-0]," +
            "a45n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a46[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-3-#11A811-0-0,Inset-0-0-0-0]," +
            "a46n[gradient-TOP_BOTTOM-#001F1F-#032E2A-#00000000,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-3-#001F1F-0-0,Inset-0-0-0-0]," +
            "a47[BackGround-a200,gradient-TOP_BOTTOM-#9ABBED-#D3E0F7-#F1F4FD,Shape-RECTANGLE,Radius-20-20-20-20-20-20-20-20-20,Stroke-0-#11A811-0-0,Inset-_20-_20-_20-_20]," +
            "a47n[BackGround-a200,gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-40-40-40-40-0,Stroke-0-#001F1F-0-0,Inset-0-0-0-0,Alpha-99]," +
            "a50[BackGround-a200,Action-#74C9E6-#74C9E6,Alpha-80,Radius-40-40-40-40-40-40-40-40-40]," +
            "a50n[BackGround-a200,Action-#74C9E6-#74C9E6,Alpha-80,Radius-40-40-40-40-40-40-40-40-40]," +
            "a51[gradient-TOP_BOTTOM-#1D7B0D-#27A911-#2CC013,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#1158A4-0-0,Inset-0-0-0-0]," +
            "a51n[gradient-TOP_BOTTOM-#1D7B0D-#27A911-#2CC013,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a52[gradient-TOP_BOTTOM-#F51829-#F54A5A-#F54A5A,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#1158A4-0-0,Inset-0-0-0-0]," +
            "a52n[gradient-TOP_BOTTOM-#F51829-#F54A5A-#F54A5A,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a53[gradient-TOP_BOTTOM-#1572D2-#4290DB-#4290DB,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#1158A4-0-0,Inset-0-0-0-0]," +
            "a53n[gradient-TOP_BOTTOM-#1572D2-#4290DB-#4290DB,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a54[gradient-TOP_BOTTOM-#0056CB-#0056CB-#0056CB,Shape-RECTANGLE,Radius-80-80-80-80-80-80-80-80-80,Stroke-0-#F7F5F3-5-0,Inset-0-0-0-0]," +
            "a54n[gradient-TOP_BOTTOM-#0056CB-#0056CB-#0056CB,Shape-RECTANGLE,Radius-80-80-80-80-80-80-80-80-80,Stroke-0-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a55[gradient-TOP_BOTTOM-#FFFFFF-#FFFFFF-#FFFFFF,Shape-RECTANGLE,Radius-80-80-80-80-80-80-80-80-80,Stroke-0-#F7F5F3-5-0,Inset-0-0-0-0]," +
            "a55n[gradient-TOP_BOTTOM-#FFFFFF-#FFFFFF-#FFFFFF,Shape-RECTANGLE,Radius-80-80-80-80-80-80-80-80-80,Stroke-0-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a56[gradient-TOP_BOTTOM-#FFFFFF-#FFFFFF-#FFFFFF,Shape-RECTANGLE,Radius-80-80-80-80-80-80-80-80-80,Stroke-0-#F7F5F3-5-0,Inset-0-0-0-0]," +
            "a56n[gradient-TOP_BOTTOM-#000000-#000000-#000000,Shape-RECTANGLE,Radius-80-80-80-80-80-80-80-80-80,Stroke-0-#F3F2F6-0-0,Inset-0-0-0-0]," +
            "a57[BackGround-a200,gradient-TOP_BOTTOM-#009B4C-#00B459-#00CE66,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-3-#D8D8D8-0-0,Inset-0-0-0-0]," +
            "a57n[BackGround-a200,gradient-TOP_BOTTOM-#009B4C-#00B459-#00CE66,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-3-#D8D8D8-0-0,Inset-0-0-0-0]," +
            "a58[gradient-TOP_BOTTOM-#2EBF13-#65ED4A-#B4F5A6,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#6C0911-0-0,Inset-0-0-0-0]," +
            "a58n[gradient-TOP_BOTTOM-#2EBF13-#65ED4A-#B4F5A6,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a59[gradient-TOP_BOTTOM-#1472D1-#2C8CEB-#71B3F1,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#6C0911-0-0,Inset-0-0-0-0]," +
            "a59n[gradient-TOP_BOTTOM-#1472D1-#2C8CEB-#71B3F1,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a60[gradient-TOP_BOTTOM-#0E4B8C-#1263BA-#2C88EB,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#6C0911-0-0,Inset-0-0-0-0]," +
            "a60n[gradient-TOP_BOTTOM-#0E4B8C-#1263BA-#2C88EB,Shape-RECTANGLE,Radius-40-40-40-40-40-40-40-40-40,Stroke-0-#001F1F-0-0,Inset-0-0-0-0]," +
            "a61[gradient-TOP_BOTTOM-#FFFFFF-#FFFFFF-#FFFFFF,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-0-#F7F5F3-5-0,Inset-13-60-0-0]," +
            "a61n[gradient-TOP_BOTTOM-#FFFFFF-#FFFFFF-#FFFFFF,Shape-RECTANGLE,Radius-30-30-30-30-30-30-30-30-30,Stroke-0-#F3F2F6-0-0,Inset-13-60-0-0]," +

            "a300[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Stroke-0-#F3F2F6-0-0]," +
            "a300n[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Stroke-0-#F3F2F6-0-0]," +
            "a100[gradient-TOP_BOTTOM-#00000000-#00000000-#00000000,Shape-RECTANGLE,Radius-0-0-0-0-0-0-0-0-0,Stroke-5-#115C00-20-10,Inset-_5-_5-_5-0,Alpha-80]," +
            "a200[Action-#D3F27A-#D3F27A,Alpha-60,Radius-40-40-40-40-40-40-40-40-40],";

    /**
     * Text style specs shaped key[#colour-font-size]. getTheme turns the middle number into a
     * font: "0" picks the bundled asset font, and any other value names a .ttf file in the app
     * data folder. The last number is the text size. CheckEX overwrites this value when a Theme2
     * row exists.
     */
    public static String Theme2 = "b1[#118D10-7-15],b1n[#ffffff-7-17],b2[#B2000B-7-14],b2n[#ffffff-7-14],b3[#ffffff-1-14],b3n[#FFFFFF-1-14]," +
            "b4[#0E460D-7-15],b4n[#DAF9DA-7-15],b5[#A4A4A4-1-14],b5n[#A4A4A4-1-14],b6[#180000-23-13],b6n[#FFFFFF-23-13]," +
            "b7[#180000-23-13],b7n[#ffffff-23-15],b8[#180000-23-13],b8n[#FFFFFF-23-13],b9[#113F1A-0-15],b9n[#ffffff-0-15]," +
            "b10[#180000-0-14],b10n[#E5E5E5-0-14],b11[#ffffff-7-15],b11n[#ffffff-7-15],b12[#E5E5E5-0-13],b12n[#E5E5E5-0-13]," +
            "b13[#0C6F2D-7-25],b13n[#FFFFFF-7-25],b14[#E5E5E5-0-13],b14n[#E5E5E5-0-13],b15[#330000-0-14],b15n[#FFFFFF-0-14]," +
            "b16[#006633-0-11],b16n[#00B25A-0-11],b17[#3A0098-23-12],b17n[#C098FF-23-12],b18[#006633-0-10],b18n[#00B25A-0-10]," +
            "b19[#000000-7-14],b19n[#FFFFFF-7-14],b20[#680000-7-14],b20n[#FFFFFF-7-14],b21[#119926-7-18],b21n[#ffffff-7-18]," +
            "b22[#116938-7-15],b22n[#4FC8FF-7-15],b23[#565656-7-13],b23n[#B1B1B1-7-13],b24[#11672F-7-13],b24n[#FFFFFF-7-13]," +
            "b25[#E4F3FA-7-13],b25n[#002683-7-13],b26[#119C46-7-13],b26n[#1B5FFF-7-13],b27[#119C49-7-13],b27n[#ffffff-7-13]," +
            "b28[#09023B-7-60],b28n[#FFFFFF-9-60],b29[#112E9C-7-15],b29n[#FFFFFF-7-15],b29[#112E9C-7-15],b30[#112E9C-7-9],b30n[#FFFFFF-7-9]," +
            "b31[#000000-23-24],b31n[#ffffff-23-24],b32[#000000-7-12],b32n[#ffffff-7-12],b33[#5B5B5B-23-10],b33n[#E5E5E5-0-10]," +
            "b34[#000000-0-15],b34n[#8F8F8F-0-15],b35[#686868-0-12],b35n[#ffffff-0-12],b36[#008000-11-17],b36n[#008000-11-17],b37[#A00000-11-17],b37n[#A00000-11-17]," +
            "b38[#A0A000-11-17],b38n[#A0A000-11-17],b39[#008000-7-15],b39n[#008000-7-15],b40[#680000-0-10],b40n[#FF8181-0-10]," +
            "b41[#680000-0-12],b41n[#FF8181-0-12],b42[#115300-0-14],b42n[#C1FF04-0-14],b43[#FFFFFF-0-10],b43n[#FFFFFF-0-10]," +
            "b44[#ffffff-0-15],b44n[#ffffff-0-15],b45[#B1B1B1-7-12],b45n[#CBCBCB-7-12],b46[#114613-7-15],b46n[#DAF9DA-7-15]," +
            "b47[#A4A4A4-1-10],b47n[#A4A4A4-1-10],b48[#A4A4A4-1-10],b48n[#A4A4A4-1-10],b49[#11397A-0-19]," +
            "b49n[#FFFFFF-0-19],b50[#116736-7-17],b50n[#FFFFFF-7-17],b51[#116736-7-19],b51n[#FFFFFF-7-17]," +
            "b52[#0056CB-4-14],b52n[#0056CB-4-14],b53[#ffffff-4-14],b53n[#ffffff-4-14]" +
            ",b54[#000000-23-20],b54n[#ffffff-23-20],b55[#2E8199-23-18],b55n[#2E8199-23-18],b100[#000000-0-15],b100n[#ffffff-0-15]";

    /**
     * Cache of parsed Theme1 specs, keyed by the exact code passed to customView. Entries are only
     * ever added, so a spec that CheckEX reloads later does not replace one that was parsed
     * earlier.
     */
    static List<GRSAVE> LS = new ArrayList<>();
    /**
     * Set only when the Theme2 row is found. Until then, every CheckEX call queries the database
     * again.
     */
    static boolean Loaded = false;

    /**
     * Loads saved theme strings from the TSettingApp table, at most until a Theme2 row has been
     * found. Both customView and getTheme call it before any lookup, so the database values take
     * effect before the first parse.
     */
    static void CheckEX() {
        if (!Loaded) {
            // Column index 1 of the matching row is read as the whole spec text. The same rule
            // applies to the Theme2 query below.
            Cursor cursor = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme1'");
            // With no matching row, the built-in default string is kept.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                Theme1 = cursor.getString(1);
            }
            cursor.close();

            cursor = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme2'");
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                Theme2 = cursor.getString(1);
                // Finding a Theme1 row alone does not stop later reloads. Only a Theme2 row ends
                // them.
                Loaded = true;
            }
            // Both cursors are closed whether or not a row was found.
            cursor.close();
        }
    }

    /**
     * Returns a new LayerDrawable for the Theme1 key Code, or null if anything fails: an unknown
     * key, a malformed number or a bad colour. Layer 0 is the key's own drawable. If its spec has
     * BackGround-key2, the drawable for key2 becomes layer 1. Each layer gets the insets from its
     * own spec. Parsed specs are cached in LS, but every call builds fresh drawables.
     */
    public static LayerDrawable customView(String Code) {
        /*custom View : a1[gradient-LEFT_RIGHT-#FF0000-#0000FF-#00FF00,Shape-RECTANGLE,Radius-0-0-0-0-20-20-20-20-20,Stroke-3-#11A811-0-0,Bound-0-0-50-100]*/
        try {
            CheckEX();
            // Linear scan by exact code, so the cost grows with the number of distinct keys
            // requested so far.
            GRSAVE cachedSpec = null;
            for (int i = 0; i < LS.size(); i++) {
                if (LS.get(i).CodeT.equals(Code)) {
                    cachedSpec = LS.get(i);
                    break;
                }
            }
            if (cachedSpec == null) {
                // Parsing happens only on the first request for a code. CCREATE throws when the
                // key is absent, and the catch below then turns that into null.
                GRAndEnd grand = CCREATE(Code);
                GRAndEnd grand2 = null;
                LayerDrawable gradientDrawable = null;
                // Only one level of BackGround is followed. A BackGround property inside the
                // background spec is parsed but never used.
                if (!grand.Back.equals("")) {
                    grand2 = CCREATE(grand.Back);
                    // newDrawable() followed by mutate() gives this copy its own state. The
                    // setAlpha below therefore cannot change the cached GD or other drawables
                    // built from it.
                    Drawable d1 = grand.GD.getConstantState().newDrawable();
                    d1 = d1.mutate();
                    Drawable d2 = grand2.GD.getConstantState().newDrawable();
                    d2 = d2.mutate();
                    // -1 means the spec had no Alpha entry. Otherwise the value is passed as the
                    // 0–255 alpha, for example Alpha-80 gives 80.
                    if (grand.Alpha != -1) d1.setAlpha(grand.Alpha);
                    if (grand2.Alpha != -1) d2.setAlpha(grand2.Alpha);
                    // LayerDrawable draws its array in order, so the background spec (d2) is
                    // painted over the main spec (d1).
                    gradientDrawable = new LayerDrawable(new Drawable[]{d1, d2});
                    // Insets are left, top, right, bottom, and negative values make a layer reach
                    // outside the bounds. For example, a1's background a100 has Inset-_5-_5-_5-0,
                    // which extends layer 1 by 5 px on the left, top and right.
                    gradientDrawable.setLayerInset(1, grand2.x1, grand2.x2, grand2.x3, grand2.x4);
                } else {
                    Drawable d1 = grand.GD.getConstantState().newDrawable();
                    d1 = d1.mutate();
                    if (grand.Alpha != -1) d1.setAlpha(grand.Alpha);
                    gradientDrawable = new LayerDrawable(new Drawable[]{d1});
                }
                // The main spec's insets always go on layer 0. For a1, Inset-0-0-0-_5 pushes its
                // bottom edge 5 px below the bounds.
                gradientDrawable.setLayerInset(0, grand.x1, grand.x2, grand.x3, grand.x4);
                // The cache keeps the parsed GRAndEnd objects rather than the LayerDrawable, so
                // each caller gets its own LayerDrawable with its own insets and alpha.
                GRSAVE newEntry = new GRSAVE();
                newEntry.GR1 = grand;
                newEntry.GR2 = grand2;
                newEntry.CodeT = Code;
                LS.add(newEntry);
                return gradientDrawable;
            } else {
                // Same build as above, but from the cached parse results, with no string parsing.
                LayerDrawable gradientDrawable = null;
                if (!cachedSpec.GR1.Back.equals("")) {
                    Drawable d1 = cachedSpec.GR1.GD.getConstantState().newDrawable();
                    d1 = d1.mutate();
                    // GR2 is set here because a cached entry with a non-empty Back got its GR2
                    // from CCREATE in the first-time branch.
                    Drawable d2 = cachedSpec.GR2.GD.getConstantState().newDrawable();
                    d2 = d2.mutate();
                    if (cachedSpec.GR1.Alpha != -1) d1.setAlpha(cachedSpec.GR1.Alpha);
                    if (cachedSpec.GR2.Alpha != -1) d2.setAlpha(cachedSpec.GR2.Alpha);
                    gradientDrawable = new LayerDrawable(new Drawable[]{d1, d2});
                    gradientDrawable.setLayerInset(1, cachedSpec.GR2.x1, cachedSpec.GR2.x2, cachedSpec.GR2.x3, cachedSpec.GR2.x4);
                } else {
                    Drawable d1 = cachedSpec.GR1.GD.getConstantState().newDrawable();
                    d1 = d1.mutate();
                    if (cachedSpec.GR1.Alpha != -1) d1.setAlpha(cachedSpec.GR1.Alpha);
                    gradientDrawable = new LayerDrawable(new Drawable[]{d1});
                }
                gradientDrawable.setLayerInset(0, cachedSpec.GR1.x1, cachedSpec.GR1.x2, cachedSpec.GR1.x3, cachedSpec.GR1.x4);
                return gradientDrawable;
            }
        } catch (Exception ex) {
        }
        // Reached only when an exception was swallowed. Callers must handle a null drawable.
        return null;
    }

    /**
     * Returns the text colour, font and size for a Theme2 key. A successful parse is cached in
     * LS2, and later calls return that same Themes instance, so changes a caller makes to it are
     * seen by every later caller. If the key or its values cannot be parsed, a fallback object is
     * built and not cached, so the parse is tried again on each call.
     */
    public static Themes getTheme(String InnerName) {
        Typeface AppFont;
        Themes themes = new Themes();
        try {
            CheckEX();
            try {
                // Any exception during the cache scan is ignored and the method goes on to parse
                // the string.
                for (int i = 0; i < LS2.size(); i++) {
                    if (LS2.get(i).idTheme.equals(InnerName)) {
                        return LS2.get(i);
                    }
                }
            } catch (Exception ignored) {
            }
            // Takes the text between the first occurrence of key[ and the next ]. For example,
            // "b1n" yields "#ffffff-7-17", which becomes colour white, font file 7.ttf and size
            // 17. A missing key leaves split with one element, so the [1] index throws and sends
            // control to the fallback below.
            String array[] = Theme2.split(InnerName + "\\[")[1].split("\\]")[0].split("-");
            themes.color = Color.parseColor(array[0]);
            try {
                // "0" selects the font bundled in the assets folder.
                if (array[1].equals("0")) {
                    AppFont = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                } else {
                    // Any other value is treated as a file name under the app's private data
                    // folder, and ".ttf" is appended.
                    AppFont = Typeface.createFromFile("/data/data/in.prirero.messenger/" + array[1] + ".ttf");
                }
                themes.font = AppFont;
            } catch (Exception ignored) {
                // A font that fails to load falls back to the bundled asset font without
                // abandoning the colour and size.
                themes.font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
            }
            // The size is whatever integer the spec holds. A non-numeric value throws and moves
            // control to the outer fallback.
            themes.Size = Integer.parseInt(array[2]);

            themes.idTheme = InnerName;
            // Only fully parsed themes reach the cache.
            LS2.add(themes);
        } catch (Exception ex) {
            // Fallback used when the key is missing or the colour or size cannot be parsed. It
            // sets size 14 and the bundled font.
            themes.idTheme = InnerName;
            themes.Size = 14;
            // Any 'n' anywhere in the key selects white, otherwise black. So "b1n" gets white and
            // "b1" gets black.
            if (InnerName.indexOf("n", 0) >= 0) {
                themes.color = Color.WHITE;
            } else {
                themes.color = Color.BLACK;
            }
            AppFont = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
            themes.font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
        }
        return themes;
    }

    /**
     * Cache of successfully parsed Themes, searched by idTheme before any parsing. Entries are
     * never removed.
     */
    public static List<Themes> LS2 = new ArrayList<>();

    /**
     * Cache record for customView: the code it was requested with, the parsed main spec, and the
     * parsed background spec. GR2 stays null when the main spec has no BackGround.
     */
    public static class GRSAVE {
        public String CodeT = "";
        public GRAndEnd GR1 = null;
        public GRAndEnd GR2 = null;
    }

    /**
     * Result of parsing one Theme1 entry. It holds the drawable plus the values that customView
     * applies to the LayerDrawable rather than to the drawable itself.
     */
    static class GRAndEnd {
        public GradientDrawable GD;
        // layer insets: left, top, right, bottom
        public int x1 = 0, x2 = 0, x3 = 0, x4 = 0;
        /**
         * -1 marks "no Alpha property". customView skips setAlpha in that case.
         */
        public int Alpha = -1;
        /**
         * Key of another Theme1 entry to stack on top, or empty when there is none.
         */
        public String Back = "";
    }

    /**
     * Parses the Theme1 entry for Code into a GradientDrawable plus inset, alpha and background
     * values. Properties are applied from left to right. It throws on a missing key, too few
     * arguments, a non-numeric value or an invalid colour, and it leaves those exceptions to the
     * caller.
     */
    static GRAndEnd CCREATE(String Code) {
        // Reads the current static Theme1, so it sees whatever CheckEX has loaded.
        String GR = CreateTheme.Theme1.split(Code + "\\[")[1].split("\\]")[0];
        GradientDrawable gradientDrawable = new GradientDrawable();
        GRAndEnd grAndEnd = new GRAndEnd();
        // Commas separate properties, which is why no argument can contain a comma.
        String gradients[] = GR.split("\\,");
        for (int G = 0; G < gradients.length; G++) {
            // The property name is element 0 and its arguments follow. Unknown property names
            // match no case and are ignored.
            String gradientsIS[] = gradients[G].split("-");
            switch (gradientsIS[0]) {
                case "Size": {
                    gradientDrawable.setSize(Integer.parseInt(gradientsIS[1]), Integer.parseInt(gradientsIS[2]));
                }
                break;
                // Only the key is recorded here. customView parses and stacks it.
                case "BackGround": {
                    grAndEnd.Back = gradientsIS[1];
                }
                break;
                // Stored as well as applied, because a later gradient property would replace this
                // drawable and lose its alpha, while customView reapplies the stored value to its
                // copy.
                case "Alpha": {
                    grAndEnd.Alpha = Integer.parseInt(gradientsIS[1]);
                    gradientDrawable.setAlpha(Integer.parseInt(gradientsIS[1]));
                }
                break;
                // Orientation names other than TOP_BOTTOM and LEFT_RIGHT keep the TOP_BOTTOM
                // default.
                case "gradient": {
                    GradientDrawable.Orientation Ori2 = GradientDrawable.Orientation.TOP_BOTTOM;
                    switch (gradientsIS[1]) {
                        case "TOP_BOTTOM":
                            Ori2 = GradientDrawable.Orientation.TOP_BOTTOM;
                            break;
                        case "LEFT_RIGHT":
                            Ori2 = GradientDrawable.Orientation.LEFT_RIGHT;
                            break;
                    }
                    // Exactly three colours are read, so an entry needs at least three colour
                    // arguments. Colours may be #RRGGBB or #AARRGGBB, and #00000000 gives a fully
                    // transparent stop.
                    int[] colors = new int[]{Color.parseColor(gradientsIS[2]), Color.parseColor(gradientsIS[3]), Color.parseColor(gradientsIS[4])};
                    // A fresh drawable replaces the current one, so Shape, Color, Radius, Stroke,
                    // Size, Bound, Padding or Action entries placed before gradient are discarded.
                    // Property order in the spec matters.
                    gradientDrawable = new GradientDrawable(Ori2, colors);
                }
                break;
                // Unrecognised shape names leave the current shape unchanged.
                case "Shape": {
                    switch (gradientsIS[1]) {
                        case "RING":
                            gradientDrawable.setShape(GradientDrawable.RING);
                            break;
                        case "LINE":
                            gradientDrawable.setShape(GradientDrawable.LINE);
                            break;
                        case "OVAL":
                            gradientDrawable.setShape(GradientDrawable.OVAL);
                            break;
                        case "RECTANGLE":
                            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                            break;
                    }
                }
                break;
                // Applied to the current drawable, so in a10 it acts on the drawable created by
                // the gradient entry before it.
                case "Color": {
                    gradientDrawable.setColor(Color.parseColor(gradientsIS[1]));
                }
                break;
                // Each Radius entry needs nine numbers or parsing throws. The first eight are the
                // x/y radius pairs for the top-left, top-right, bottom-right and bottom-left
                // corners. For example, Radius-0-0-0-0-40-40-40-40-0 rounds only the two bottom
                // corners by 40.
                case "Radius": {
                    gradientDrawable.setCornerRadii(new float[]{Integer.parseInt(gradientsIS[1]), Integer.parseInt(gradientsIS[2]),
                            Integer.parseInt(gradientsIS[3]), Integer.parseInt(gradientsIS[4]),
                            Integer.parseInt(gradientsIS[5]), Integer.parseInt(gradientsIS[6]),
                            Integer.parseInt(gradientsIS[7]), Integer.parseInt(gradientsIS[8]),
                            Integer.parseInt(gradientsIS[9])
                    });
                }
                break;
                // Arguments are width, colour, dash width and dash gap. A width of 0, as in many
                // entries, draws no visible outline even with a colour set.
                case "Stroke": {
                    gradientDrawable.setStroke(Integer.parseInt(gradientsIS[1]), Color.parseColor(gradientsIS[2]),
                            Integer.parseInt(gradientsIS[3]), Integer.parseInt(gradientsIS[4]));
                }
                break;
                // Bounds accept negative values written with '_', for example _5 becomes -5.
                case "Bound": {
                    gradientDrawable.setBounds(Integer.parseInt(gradientsIS[1].replace("_", "-")), Integer.parseInt(gradientsIS[2].replace("_", "-")),
                            Integer.parseInt(gradientsIS[3].replace("_", "-")), Integer.parseInt(gradientsIS[4].replace("_", "-")));
                }
                break;
                // Values are kept for LayerDrawable.setLayerInset in customView, not applied to
                // the drawable. For example, Inset-0-_3-0-0 gives a top inset of -3.
                case "Inset": {
                    grAndEnd.x1 = Integer.parseInt(gradientsIS[1].replace("_", "-"));
                    grAndEnd.x2 = Integer.parseInt(gradientsIS[2].replace("_", "-"));
                    grAndEnd.x3 = Integer.parseInt(gradientsIS[3].replace("_", "-"));
                    grAndEnd.x4 = Integer.parseInt(gradientsIS[4].replace("_", "-"));
                }
                break;
                // Builds a fill with one colour for the focused state and one for the pressed
                // state. On API levels below 21 the entry is skipped and the fill stays as it was.
                case "Action": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList GG = new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused},
                                        new int[]{android.R.attr.state_pressed}},
                                new int[]{Color.parseColor(gradientsIS[1]),
                                        Color.parseColor(gradientsIS[2])});
                        gradientDrawable.setColor(GG);
                    }
                }
                break;
                // Padding is applied only on API 29 and above. Earlier versions ignore the entry.
                case "Padding": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        gradientDrawable.setPadding(
                                Integer.parseInt(gradientsIS[1].replace("_", "-")), Integer.parseInt(gradientsIS[2].replace("_", "-")),
                                Integer.parseInt(gradientsIS[3].replace("_", "-")), Integer.parseInt(gradientsIS[4].replace("_", "-")));
                    }
                }
                break;
            }
        }
        // Whatever drawable is current after the last property is stored, including one replaced
        // by a late gradient entry.
        grAndEnd.GD = gradientDrawable;
        return grAndEnd;
    }

    /**
     * Delegates to getStateListDrawable, so the result is a plain state list with no ripple layer.
     */
    public static StateListDrawable getAdaptiveRippleDrawable(int normalColor, int pressedColor) {
        return getStateListDrawable(normalColor, pressedColor);
    }

    /**
     * Builds a StateListDrawable that shows pressedColor while pressed, focused or activated, and
     * normalColor otherwise.
     */
    public static StateListDrawable getStateListDrawable(
            int normalColor,
            int pressedColor) {

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the specific states are
        // added before the catch-all.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        // The empty state set matches every view state. It must stay last, or it would shadow the
        // pressed, focused and activated colours.
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Parses a spec string given directly instead of a Theme1 key, and returns the
     * GradientDrawable without caching it. It supports Size-Full, the ZARB orientation and a back
     * property, but has no Inset or BackGround. Parse errors propagate to the caller.
     */
    public static GradientDrawable CCREATEStory(Activity context, String Gr) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Properties are separated by '~' here rather than by ',' as in Theme1.
        String gradients[] = Gr.split("~");
        for (int G = 0; G < gradients.length; G++) {
            String gradientsIS[] = gradients[G].split("-");
            switch (gradientsIS[0]) {
                case "Size": {
                    // Size-Full sizes the drawable to the window's default display, for example
                    // 1080 by 2340 pixels on such a screen. Any other value needs both width and
                    // height numbers.
                    if (gradientsIS[1].equals("Full")) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;
                        gradientDrawable.setSize(width, height);
                    } else {
                        gradientDrawable.setSize(Integer.parseInt(gradientsIS[1]), Integer.parseInt(gradientsIS[2]));
                    }
                }
                break;
                // Applied directly to the drawable, so a later gradient or back entry, which
                // replaces the drawable, loses it.
                case "Alpha": {
                    gradientDrawable.setAlpha(Integer.parseInt(gradientsIS[1]));
                }
                break;
                case "gradient": {
                    GradientDrawable.Orientation Ori2 = GradientDrawable.Orientation.TOP_BOTTOM;
                    switch (gradientsIS[1]) {
                        // ZARB maps to a top-left to bottom-right gradient.
                        case "ZARB":
                            Ori2 = GradientDrawable.Orientation.TL_BR;
                            break;
                        case "TOP_BOTTOM":
                            Ori2 = GradientDrawable.Orientation.TOP_BOTTOM;
                            break;
                        case "LEFT_RIGHT":
                            Ori2 = GradientDrawable.Orientation.LEFT_RIGHT;
                            break;
                    }
                    int[] colors = new int[]{Color.parseColor(gradientsIS[2]), Color.parseColor(gradientsIS[3]), Color.parseColor(gradientsIS[4])};
                    gradientDrawable = new GradientDrawable(Ori2, colors);
                }
                break;
                case "Shape": {
                    switch (gradientsIS[1]) {
                        case "RING":
                            gradientDrawable.setShape(GradientDrawable.RING);
                            break;
                        case "LINE":
                            gradientDrawable.setShape(GradientDrawable.LINE);
                            break;
                        case "OVAL":
                            gradientDrawable.setShape(GradientDrawable.OVAL);
                            break;
                        case "RECTANGLE":
                            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                            break;
                    }
                }
                break;
                case "Color": {
                    gradientDrawable.setColor(Color.parseColor(gradientsIS[1]));
                }
                break;
                case "Radius": {
                    gradientDrawable.setCornerRadii(new float[]{Integer.parseInt(gradientsIS[1]), Integer.parseInt(gradientsIS[2]),
                            Integer.parseInt(gradientsIS[3]), Integer.parseInt(gradientsIS[4]),
                            Integer.parseInt(gradientsIS[5]), Integer.parseInt(gradientsIS[6]),
                            Integer.parseInt(gradientsIS[7]), Integer.parseInt(gradientsIS[8]),
                            Integer.parseInt(gradientsIS[9])
                    });
                }
                break;
                case "Stroke": {
                    gradientDrawable.setStroke(Integer.parseInt(gradientsIS[1]), Color.parseColor(gradientsIS[2]),
                            Integer.parseInt(gradientsIS[3]), Integer.parseInt(gradientsIS[4]));
                }
                break;
                // Makes a fresh drawable filled with one colour, by repeating the same colour as
                // all three gradient stops. Like gradient, it discards properties applied before
                // it.
                case "back": {
                    GradientDrawable.Orientation Ori2 = GradientDrawable.Orientation.TOP_BOTTOM;
                    Ori2 = GradientDrawable.Orientation.LEFT_RIGHT;
                    int[] colors = new int[]{Color.parseColor(gradientsIS[1]), Color.parseColor(gradientsIS[1]), Color.parseColor(gradientsIS[1])};
                    gradientDrawable = new GradientDrawable(Ori2, colors);
                }
                break;
                // Underscores become minus signs before parsing, the same as in CCREATE.
                case "Bound": {
                    gradientDrawable.setBounds(Integer.parseInt(gradientsIS[1].replace("_", "-")), Integer.parseInt(gradientsIS[2].replace("_", "-")),
                            Integer.parseInt(gradientsIS[3].replace("_", "-")), Integer.parseInt(gradientsIS[4].replace("_", "-")));
                }
                break;
                case "Action": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList GG = new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused},
                                        new int[]{android.R.attr.state_pressed}},
                                new int[]{Color.parseColor(gradientsIS[1]),
                                        Color.parseColor(gradientsIS[2])});
                        gradientDrawable.setColor(GG);
                    }
                }
                break;
                case "Padding": {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        gradientDrawable.setPadding(
                                Integer.parseInt(gradientsIS[1].replace("_", "-")), Integer.parseInt(gradientsIS[2].replace("_", "-")),
                                Integer.parseInt(gradientsIS[3].replace("_", "-")), Integer.parseInt(gradientsIS[4].replace("_", "-")));
                    }
                }
                break;
            }
        }
        // If the string has no recognised property, this is an empty default GradientDrawable.
        return gradientDrawable;
    }

    /**
     * Divides by the screen density relative to 160 dpi, the baseline density. On a 320 dpi
     * screen, 90 px becomes 90 / 2 = 45 dp.
     */
    public static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Sync.C.getResources().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Multiplies by the density scale and adds 0.5 before the int cast, which rounds positive
     * results to the nearest pixel. At density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes
     * 21 px.
     */
    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = Sync.C.getResources().getDisplayMetrics();
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }

    /**
     * Text style returned by getTheme: typeface, ARGB colour, the key it came from, and a size
     * taken from the spec's last number.
     */
    public static class Themes {
        public Typeface font;
        public int color;
        public String idTheme;
        /**
         * getTheme always overwrites this default, with the parsed size or with 14 on fallback.
         */
        public int Size = 16;
    }
}
