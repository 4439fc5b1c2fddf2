/*
 * Groups plain data holders as public static nested classes of ListAD, each a set of public
 * mutable fields with defaults and no methods other than SPinner's two constructors. Other code
 * creates an instance, fills its fields directly and passes it on to lists, adapters or fragments.
 * Nothing here validates or synchronizes, so callers own the consistency of each object. Most
 * String fields start as empty strings, counters at zero and colors at a hex string, but several
 * fields have no initializer and start null.
 */
package in.prirero.messenger;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import in.prirero.messenger.ui.main.AdapterScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAD declares no fields or methods of its own. Because every nested type is static, each is
 * created as new ListAD.Name() without an outer instance and holds no reference to an enclosing
 * object.
 */
public class ListAD {
    /**
     * Story defaults to -2, the same default ListMain uses, while SocialData and SocialDataR
     * default their story fields to -1, so these types do not share one unset value.
     */
    public static class ListFriend {
        public String ID = "";
        public String IDSeter = "";
        public String Name = "";
        public String ON = "";
        public String Type = "";
        public boolean SearchGlobal = false;
        public int Story = -2;
        /**
         * ShowGlobal is a boxed Boolean while SearchGlobal is a primitive; the boxed field can be
         * assigned null, and unboxing it in a condition would then throw NullPointerException.
         */
        public Boolean ShowGlobal = false;
        public String Image = "";
    }
    public static class ListContact {

        public String Number = "";
        public String IDSeter = "";
        public String Name = "";
        public String NameSave = "";
        public String Image = "";
    }

    public static class ListGroup {

        public String ID = "";
        public String Name = "";
        public String Comand = "";
        public String Manager = "";
        public int Type = 0;
        public String Image = "";
        public Boolean Active = false;
    }

    /**
     * SIZE is text defaulting to "0" while w and h are ints. Integer.parseInt on this default
     * gives 0, but on GIFStore's default "" it throws NumberFormatException.
     */
    public static class GIF {
        public String ID = "";
        public String Image = "";
        public int Accept = 0;
        public int w = 0;
        public int h = 0;
        public String SIZE = "0";
    }

    public static class GIFStore {
        public String ID = "";
        public String Image = "";
        public String Funectin = "";
        public String Action = "";
        public String Data = "";
        public String SIZE = "";
        public int w = 0;
        public int h = 0;
    }

    public static class AlarmCal {
        public int Y = 0;
        public int M = 0;
        public int D = 0;
    }

    /**
     * F starts null, so any FRAG read before assignment carries only the int p.
     */
    public static class FRAG {
        public Fragment F = null;
        public int p = 0;
    }
    public static class ScrollExplorer {
        public String path="";
        public int Scroll=0;
    }
    /**
     * DateModfiy is a long, wide enough for epoch-millisecond timestamps that would overflow an
     * int.
     */
    public static class FileExplrer{
        public String Name="";
        public String info="";
        public String PathFull="";
        public long DateModfiy=0;
        public boolean Active=false;
        public boolean Directory=false;


    }
    public static class PlayerAudio {
        public int ID = 0;
        public String Name = "";
        public String Type = "";

    }
    /**
     * isOFF defaults to true, unlike the other flags in this file, which start false. Start is
     * kept as the string "0" rather than a number.
     */
    public static class Storis {
        public String IDUSER = "";
        public String Name = "";
        public String Image = "";
        public int NumberUser=0;
        public boolean isOFF=true;
        public String Start = "0";
        public String DATA = "";
        public Boolean Request=false;
        public Boolean DownloadPish=false;
    }
    public static class GalleyView {

        public String Textdl = "";
        public String Link = "";

    }

    /**
     * Font defaults to "BHoma", the same name as the asset file ListUserGroupFirst loads from
     * Fonts/BHoma.ttf. SelectItemPlayer instead defaults to "font2".
     */
    public static class SelectItem {

        public int ID = 0;
        public String Name = "";
        public String Image = "";
        public String Font = "BHoma";
        public int size = 14;
        public String Color = "#000000";
    }
    public static class SelectItemPlayer {

        public int ID = 0;
        public String Name = "";
        public String Image = "";
        public String Font = "font2";
    }
    public static class SelectItemID {

        public String ID = "";
        public String Name = "";
        public String Image = "";
        public String Font = "BHoma";
    }

    public static class LSMusic {

        public String Name = "";
        public String Image = "";
        public String Link = "";
        public String NameSave = "";
        public String Title = "";
    }

    /**
     * TypeG here is the string "1", while ListMain.TypeG is the int 1, so comparing the two needs
     * a conversion on one side.
     */
    public static class ListCall {
        public String ID = "";
        public String IDUser = "";
        public String Name = "";
        public String CountConversion = "";
        public Boolean ME = false;
        public String Image = "";
        public String TypeG = "1";
        public String DateTime = "";
    }
    public static class ListUserTag {
        public String Name = "";
        public String iduser = "";
        public String Image = "";
    }

    public static class ListUserTagAdd {
        public String Name = "";
        public String iduser = "";
    }

    /**
     * IDSeter defaults to "0" here but to "" in ListFriend and ListContact, so an empty check and
     * a "0" check do not treat these types alike.
     */
    public static class ListMain {
        public boolean select = false;
        public String MD5 = "";
        public String Name = "";
        public boolean ShowMess = false;
        public String Search = "";
        public String Comand = "";
        public String TypeComand = "";
        public String LastTypeComand = "";
        public int NoRead = 0;
        public String Image = "";
        public int LastID = 0;
        public String IDSeter = "0";
        public int TypeG = 1;
        public String DateTime = "";
        public int Story = -2;
        public boolean Pin = false;
    }
    /**
     * ColorBackground defaults to an eight-digit hex string whose leading alpha byte is zero,
     * which reads as fully transparent in #AARRGGBB notation. The other color fields start empty
     * and must be set before they are parsed as colors.
     */
    public static class Calender {
        public boolean Title = false;
        public int Positon = 0;
        public String NameMountMiladi = "";
        public String NameMountGhamari = "";
        public int DayMain = 0;
        public int MountMain = 0;
        public int YearsMain = 0;
        public String NameDayGhamar = "";
        public String NameDayMiladi = "";
        public String NameWeek = "";
        public String ColorBackground = "#00000000";
        public String ColorMain = "";
        public String ColorGhamar = "";
        public String ColorMiladi = "";
        public boolean Enable = true;
        public boolean Alarm = false;
        public boolean Haliday = false;
    }
    /**
     * Substick starts as an empty ArrayList, so entries can be added at once without a null check.
     */
    public static class CatchCalender {
        public ArrayList<Calender> Substick = new ArrayList<>();
        public int Postion = 0;
    }

    /**
     * Numeric data is split between forms: ID, Type and Read are ints, Progress is a float and
     * ProgressMusic an int. SizeMedia defaults to 99999999, the same digits ListSubMessageData
     * keeps as the string Size.
     */
    public static class ListMessage {
        public boolean Active = false;
        public int ID = 0;
        public int ReplayID = 0;
        public String ReplayMessage = "";
        public String IDMD5 = "";
        public int Type = 0;
        /**
         * wav has no initializer and stays null until assigned, so readers must check it before
         * taking its length.
         */
        public int wav[];
        public String ME = "";
        public String DateTime = "";
        public String DayMouth = "";
        public int Read = 0;
        public int Online = 0;
        /**
         * Reation defaults to the single character ⋯ rather than an empty string, so an isEmpty
         * test is false on a new message.
         */
        public String Reation = "⋯";
        public float Progress=0;
        public boolean Show=true;
        public String Message = "";
        public int SECURE = 0;
        public String Forward="0";
        public Boolean Edit=false;
        public String PathMulti="";
        public int SizeMedia=99999999;
        public int Width=0;
        public int Hight=0;
        public int ProgressMusic=0;
        public String ProgressMusicTime="";
        public Boolean Setting=false;
        public String IDSetting="";
        public String ImageSetting="";
        public String OptionText="";
        public boolean CheckSizeImage=false;

    }public static class ListTagMessage {
        public boolean Active = false;
        public String Show;
        public int Command;
        public int Count;
    }
    /**
     * Show and Command both start null, unlike the empty-string defaults elsewhere.
     */
    public static class ListTagSocial {
        public boolean Active = false;
        public String Show;
        public String Command;
    }

   public static class CalenderEE {
        public int M = 0;
        public int Y = 0;
        public String Event = "";
        public String Day = "";
        public String NameMiladi = "";
        public String NameGhamari = "";
        public String YMiladi = "";
        public String YGhamari = "";
    }
    /**
     * Event is a List of ListEvents with no initializer, so it is null until a list is assigned;
     * iterating it earlier throws NullPointerException.
     */
    public static class CalenderEE2 {
        public int M = 0;
        public int Y = 0;
        public List<ListEvents> Event;

    }
    public static class CalenderEE3 {
        public int M = 0;
        public int Y = 0;
        public String BackGround = "";

    }
 /**
  * Date and time are held as separate ints Y, M, D, H and Min, all starting at zero. CountTimer is
  * a long, while StringCounter holds text.
  */
 public static class ListReminder {
        public String id = "";
        public String titleDate = "";
        public String title = "";
        public String command = "";
        public String s1 = "";
        public String s2 = "";
        public String s3 = "";
        public String s4 = "";
        public int Y = 0;
        public int M = 0;
        public int D = 0;
        public int H = 0;
        public int Repeat = 0;
        public int Min = 0;
        public long CountTimer = 0;
        public String StringCounter = "";

    }

    /**
     * LastID is a string defaulting to "0" rather than an int.
     */
    public static class LastDataUpdate {
        public String FunAndData = "";
        public String LastID = "0";

    }public static class MenuFirst {
        public String Title = "";
        public String Icon = "";
        public String Count = "0";
        public int Type = 0;
        public String Acttion = "";
        public String Fun = "";
        public String Data = "";
        public boolean Active = false;
        public String dayUpdate = "0";

    }
    /**
     * Lim and adapterscroll start null. Each MenuMain can keep a live AdapterScroll reference
     * alongside its data, so the object lives as long as that adapter is referenced.
     */
    public static class MenuMain {
        public int Type = 0;
        public String Title = "";
        public String Color = "#000000";
        public String URLImage = "";
        public String Funection = "";
        public String Data = "";
        public String Action = "";
        public int Width = 100;
        public int Hight = 100;
        public String Details = "";
        public List<MenuResult> Lim;
        public AdapterScroll adapterscroll;

    }
    /**
     * Lim holds further MenuResult objects, so results can nest to any depth. obj1 through obj10
     * are untyped string slots, all starting empty.
     */
    public static class MenuResult {
        public int Type = 0;
        public String obj1 = "";
        public String obj2 = "";
        public String obj3 = "";
        public String obj4 = "";
        public String obj5 = "";
        public String obj6 = "";
        public String obj7 = "";
        public String obj8 = "";
        public String obj9 = "";
        public String obj10 = "";
        public String ID = "";
        public String Title = "";
        public String Color = "#000000";
        public String URLImage = "";
        public String Funection = "";
        public String Data = "";
        public String Action = "";
        public int Width = 100;
        public int Hight = 100;
        public String Details = "";
        public int Round = 0;
        public List<MenuResult> Lim;
        public AdapterScroll adapterscroll;

    }
    /**
     * Pairs a displayed Text with a Value. Both fields start as empty strings when the no-argument
     * constructor is used.
     */
    public static class SPinner {
        public String Text = "";
        public String Value = "";

        /**
         * Assigns both arguments as given, so passing null replaces the empty-string defaults with
         * null.
         */
        public SPinner(String a, String v) {
            Text = a;
            Value = v;
        }
        /**
         * Leaves Text and Value at their empty-string defaults.
         */
        public SPinner() {

        }
    }

    public static class SearchTag {
        public String Text = "";
        public String Count = "";
        public boolean EnableRemove = false;
        public String AddSearch = "";
    }

    public static class Chat {
        public boolean Active = false;
        public String ID = "";
        public String IDuser = "";
        public String Command = "";
        public String Degree = "";
        public String Tick = "";
        public String nameuser = "";
        public String city = "";
        public boolean Read = false;
        public String Sticker = "";
        public int SizeSTICKER = 0;
        public String image = "";
        public String Color = "";
        public String replay = "";
        public String txtreplay = "";
    }

    /**
     * ID and the three String fields have no initializer; the strings start null rather than
     * empty, unlike most types here.
     */
    public static class ListStoryQM {
        public int ID;
        public int Type = 0;
        public String IDUSER;
        public String ImageUser;
        public String NameUser;
    }
    /**
     * IDTable defaults to "00000" and Size to "99999999", both kept as text.
     */
    public static class ListSubMessageData {
        public String ID = "";
        public String IDTable="00000";
        public String Size="99999999";
        public String ImageURL = "";
        public String ImageMusic = "";
        public String Text = "";
        public String TextNameMedia = "";
    }
    /**
     * IDTable defaults to "00000". ListUserGroupFirst passes it to DataBase.NAME3 and
     * GetColor.ColorSet to build each placeholder image.
     */
    public static class ListSubStiker {
        public String ID = "";
        public String IDTable="00000";
        public String ImageURL = "";
    }
    public static class ListMainMessageData {
        public String ID = "";
        public String ImageURL = "";
        public String Name="";
        public Boolean Active = false;
    }
    public static class ListMainStiker {
        public String ID = "";
        public String ImageURL = "";
        public Boolean Active = false;
    }
    public static class LSGrid {
        public String Name = "";
        public String Image = "";
        public String Fun = "";
        public String Action = "";
    }
    /**
     * Font and wav start null and Story1 and Story2 at -1. Private, select, TOP and Active are
     * boxed Booleans, so null assigned to any of them would throw when unboxed.
     */
    public static class SocialData {
        public String IDPost = "";
        public String TypeMedia = "";
        public int Arm1 = 0;
        public int Arm2 = 0;
        public int Hight = 0;
        public String EnableEdit = "";
        public int View = 0;
        public String HidePost = "";
        public String BackPost = "";
        public String NameFile = "";
        public Boolean Private = false;
        public String IDUser1 = "";
        public String Radif = "";
        public String Name1 = "";
        public String City1 = "";
        public String IDUser2 = "";
        public String Name2 = "";
        public String ImageUser1 = "";
        public String ImageUser2 = "";
        public String City2 = "";
        public int Story1 = -1;
        public int Story2 = -1;
        public int TypeFriend1 = 0;
        public Boolean select = false;
        public int TypeFriend2 = 0;
        public int CountView = 0;
        public Typeface Font = null;
        public int Size = 15;
        public String Color = "#000000";
        public String Command = "";
        public String DateTimeCreate = "";
        public String DateTimeUpdate = "";
        public Boolean TOP = false;
        public int CountYear = 0;
        public int CountLike = 0;
        public int CountCommand = 0;
        public String ImagePost = "";
        public String ImageUserURL= "";
        public int SizeMedia = 0;
        public int[] wav = null;
        public String DegreeImageURL1 = "";
        public String DegreeImageURL2 = "";
        public int ProgressMusic = 0;
        public String TAG="";
        public Boolean Active = false;
    }

    /**
     * CountLike is the string "0" here but an int in SocialData, so copying between the two types
     * needs a conversion. SPAN starts null.
     */
    public static class SocialDataR {
        public Typeface Font = null;
        public int Tick = 0;
        public int Hight = 0;
        public String NameFile = "";
        public int Wight = 0;
        public int SizeMedia = 0;
        public String IDQR = "";
        public int[] wav = null;
        public String IDUser = "";
        public String DegreeImageURL = "";
        public int ProgressMusic = 0;
        public String Name = "";
        public String City = "";
        public String ImageUser = "";
        public int TypeFriend = 0;
        public int Story = -1;
        public String ImagePost = "";
        public boolean Liked = false;
        public String FontCode = "";
        public int Size = 15;
        public String Color = "#000000";
        public String Command = "";
        public Boolean NEW = false;
        public String DateTimeCreate = "";
        public String TypeMedia = "";
        public String CountLike = "0";
        public Spannable SPAN = null;
        public Boolean Active = false;
    }


    /**
     * builder starts null and is a live NotificationCompat.Builder, so each Download carries
     * notification state beside its plain text fields.
     */
    public static class Download {
        public NotificationCompat.Builder builder;
        public String ID = "";
        public String Title = "";
        public String URL = "";
        public String sizeall = "";
        public String sizerecive = "";
        public int progress = 0;
        public String TimeLeft = "";
        public String state = "";
        public String Date = "";
        public String idapp = "";
        public String PathSave = "";
    }
    public static class TAGTET {
        public int ID = 0;
        public String TimerText = "";
    }
    /**
     * Its fields have no public modifier, so only code in the in.prirero.messenger package can
     * read or set them.
     */
    public static class CatchFileExplorer {
        Bitmap bitmap = null;
        Drawable drawable = null;
        Drawable d = null;
        String Name = "";
        String Path = "";
    }
    public static class ListEvents {
        public String Day = "";
        public String DayText = "";
        public boolean Holiday = false;
        public String Event = "";
        public String DatEvent = "";
    }

    /**
     * Size 14 and Color "#000000" match SelectItem's defaults. TP starts null until a Typeface is
     * assigned.
     */
    public static class CatchFont {
        public String ID = "";
        public String Name = "";
        public int Size = 14;
        public String Color = "#000000";
        public Typeface TP = null;
    }
    /**
     * Online defaults to true and CHECK to false. Count is kept as the string "0".
     */
    public static class ListAccount {
        public String MD5 = "";
        public String Commend = "";
        public String iduser = "";
        public String Name = "";
        public String Image = "";
        public String Count = "0";
        public String Theme = "";
        public boolean CHECK = false;
        public boolean Online = true;
    }

    /**
     * EnableChat defaults to the string "1" rather than a boolean.
     */
    public static class ListUserGroup {
        public String id = "";
        public String iduser = "";
        public String Name = "";
        public String Semat = "";
        public String Image = "";
        public String Message = "";
        public String EnableChat = "1";
    }

    /**
     * NameUser and Iduser have no initializer and start null.
     */
    public static class SpanSet {
        public String NameUser;
        public String Iduser;
        public int S = 0;
        public int E = 0;
    }
}
