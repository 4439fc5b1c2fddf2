/*
 * Binds chat message records (ListAD.Chat) to recycled rowchat rows in a list. getView inflates a
 * row or reuses one with a ViewHolder, resets each view an earlier message may have changed, then
 * fills in the name, city, badge images, avatar, sticker or linked text, reply strip and highlight
 * from the record. The look depends on static state read on every bind: Sync.Night picks dark or
 * light colours and ripple backgrounds, and Sync.Theme supplies the highlight colour. Binding also
 * writes back into the records, marking them Read and rewriting Sticker, so this adapter and its
 * caller share the list and its contents.
 */
package in.prirero.messenger.ui.chat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.vanniktech.emoji.EmojiTextView;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.GetColor;
import in.prirero.messenger.HiperLink;
import in.prirero.messenger.ImageDownload;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.game.Game;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list reference in items; getCount and getItem read only from it. None of the
 * mutators here notify, so callers must call notifyDataSetChanged after them.
 */
public class AdapterList extends ArrayAdapter<ListAD.Chat> {

    /**
     * Used to inflate rows, start Glide requests and build the fallback View in getView.
     */
    private final Context context;
    /**
     * Loaded once per adapter from the app assets. It is applied to the name, city, message and
     * reply text and to the avatar letters.
     */
    private final Typeface typeface;
    private final boolean enableClick;
    /**
     * A single Animation instance loaded from R.anim.chat and attached to each row the first time
     * its message is shown.
     */
    private final Animation scaleUp;
    /**
     * This is the same list object the caller passed in, or a fresh one when that was null, so
     * Clear and Remove also change the caller's list.
     */
    private List<ListAD.Chat> items = new ArrayList<>();

    /**
     * The list goes both to ArrayAdapter and to items. setList later replaces only items, so
     * inherited methods such as add or getPosition keep working on the constructor's list.
     */
    public AdapterList(Context context, int resource, List<ListAD.Chat> objects, boolean enableClickListeners) {
        super(context, resource, objects);
        this.items = (objects != null) ? objects : new ArrayList<ListAD.Chat>();
        this.context = context;
        this.enableClick = enableClickListeners;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
        this.scaleUp = AnimationUtils.loadAnimation(context, R.anim.chat);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.Chat getItem(int position) {
        return items.get(position);
    }

    /**
     * Empties the shared list in place. getCount then returns 0 and the list draws no rows.
     */
    public void Clear() {
        items.clear();
    }

    /**
     * A null argument gives an empty list instead of null, which keeps getCount from failing. The
     * new list is held by reference, not copied.
     */
    public void setList(List<ListAD.Chat> newList) {
        this.items = (newList != null) ? newList : new ArrayList<ListAD.Chat>();
    }

    /**
     * Removes by index and shifts later messages down by one. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void Remove(int ix) {
        items.remove(ix);
    }

    /**
     * Reads the pixel width of the whole device display from system resources, independent of this
     * adapter's context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Any exception during binding is swallowed, and the method then falls back to convertView or
     * an empty View so the list keeps drawing.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View row = convertView;
            ViewHolder holder;

            // ─── 1) ViewHolder Initialization (فقط یک‌بار) ───────────────────────────
            if (row == null || !(row.getTag() instanceof ViewHolder)) {
                // Inflating with the parent and attachToRoot false lets the row take its layout
                // params from the list without being added to it.
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rowchat, parent, false);
                // Each child view is looked up once per inflated row, so later binds of a recycled
                // row skip findViewById.
                holder = new ViewHolder();
                holder.nameuser1 = row.findViewById(R.id.nameuser1);
                holder.degreeuser1 = row.findViewById(R.id.degreeuser1);
                holder.imageuser1 = row.findViewById(R.id.imageuser1);
                holder.cityuser1 = row.findViewById(R.id.cityuser1);
                holder.imagePost = row.findViewById(R.id.ImagePost);
                holder.textData = row.findViewById(R.id.TextData);
                holder.replay = row.findViewById(R.id.replay);
                holder.arm = row.findViewById(R.id.arm);
                holder.vip = row.findViewById(R.id.Vip);
                holder.btnMb = row.findViewById(R.id.downGifB);
                holder.textMb = row.findViewById(R.id.txtGifMB);
                holder.lineer = row.findViewById(R.id.lineer);
                holder.lineReplay = row.findViewById(R.id.lineReplay);
                holder.linerMain = row.findViewById(R.id.LinerMain);
                // The layout's own text colours are saved here because dark mode overwrites them
                // with white. Light mode restores them from these saved values.
                holder.nameColor = holder.nameuser1.getTextColors();
                holder.cityColor = holder.cityuser1.getTextColors();
                holder.replayColor = holder.replay.getTextColors();
                // The tag check above re-inflates when a recycled view carries any other tag, so
                // the cast in the else branch always sees a ViewHolder.
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // ─── 2) گرفتن داده‌ی پیام و بررسی Null ─────────────────────────────────
            ListAD.Chat data = getItem(position);
            // A null entry returns the row without binding, so a recycled row keeps whatever
            // content the previous message left in it.
            if (data == null) {
                // اگر آیتم null است، بدون کرش فقط
                // کل ساختار خالی را برگردانیم.
                return row;
            }

            // ─── 3) ریست‌کردن ظاهر هر view ─────────────────────────
            holder.nameuser1.setTypeface(typeface);
            // Rows are recycled across positions, so the steps down to the background reset first
            // return every conditionally changed view to its default. Otherwise a previous
            // message's sticker, reply strip, arm or VIP badge would stay visible.
            holder.cityuser1.setTypeface(typeface);
            holder.textData.setTypeface(typeface);

            // 3.1) مخفی‌کردن GIF/Button/Text اگر لازم نیست
            holder.textMb.setVisibility(View.GONE);
            holder.btnMb.setVisibility(View.GONE);

            // 3.2) ImagePost و TextData پیش‌فرض
            holder.imagePost.setVisibility(View.GONE);
            holder.textData.setVisibility(View.VISIBLE);

            // 3.3) مخفی‌کردن Layout Reply و ارم/عکس
            holder.lineReplay.setVisibility(View.GONE);
            holder.arm.setVisibility(View.GONE);

            // 3.4) عکس درجه (VIP) را مخفی کن
            holder.vip.setVisibility(View.GONE);

            // 3.5) Clear‌کردن ImageView ها
            holder.imagePost.setImageDrawable(null);
            // Clearing cancels any Glide load still running for a previous message, so a slow
            // image cannot arrive after this message is bound and overwrite it.
            Glide.with(context).clear(holder.imageuser1);
            Glide.with(context).clear(holder.degreeuser1);
            Glide.with(context).clear(holder.imagePost);

            // 3.6) ریست‌کردن رنگ پس‌زمینهٔ LinearMain
            holder.linerMain.setBackgroundColor(Color.parseColor("#00000000"));

            // ─── 4) انیمیشن اسکرول (Scale Up) فقط یک‌بار ────────────────────────────
            if (!data.Read) {
                // Read is set to true right after this, so the scale-up runs only the first time a
                // message is bound. Later binds of the same message clear any animation left on
                // the recycled row.
                row.setAnimation(scaleUp);
                data.Read = true;
                // getItem returned this same object, so this set only stores the change already
                // made through data.
                items.set(position, data);
            } else {
                // مطمئن شوید که انیمیشن‌ها ریست‌شده‌اند
                row.clearAnimation();
            }

            // ─── 5) نمایش نام کاربر (Header: nameuser1) ───────────────────────────
            holder.nameuser1.setText(data.nameuser);

            // ─── 6) نمایش شهر یا Supervisor/Controller/VIP (Header: cityuser1) ────────
            holder.cityuser1.setText(data.city);
            // Tick "2" or "3" shows the VIP image. Tick "1" or "3" also shows the arm image
            // further down, so "3" gets both.
            if ("2".equals(data.Tick) || "3".equals(data.Tick)) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.GONE);
            }

            // ─── 7) بارگذاری عکس درجه در حالت شب/روز (Header: degreeuser1) ───────
            try {
                // A failure anywhere in this block, such as a bad Color string, is swallowed so
                // the rest of the row still binds.
                boolean isDarkMode = Sync.Night;
                // Set by any city or Tick branch below that has already chosen a background and a
                // degree image. When it stays false, the verified/normal fallback after the
                // branches does both instead.
                boolean hasRoleFlag = false;

                // Dark mode forces white text and a black strip background. On API 22 and up, each
                // matching branch then replaces that background with its night ripple drawable.
                if (isDarkMode) {
                    // —— حالت شب (Dark Mode) —— //
                    holder.nameuser1.setTextColor(Color.WHITE);
                    holder.cityuser1.setTextColor(Color.WHITE);
                    holder.textData.setTextColor(Color.WHITE);
                    holder.replay.setTextColor(Color.WHITE);
                    holder.lineer.setBackgroundColor(Color.BLACK);

                    // City is checked before Tick. A Supervisor, Controller or DataCenter row
                    // therefore uses its fixed c15, c16 or c17 asset even when its Tick is "2" or
                    // "3".
                    if ("Supervisor".equals(data.city)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripesupern);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/c15.png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);

                    } else if ("Controller".equals(data.city)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripecontorlern);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/c16.png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);

                    } else if ("DataCenter".equals(data.city)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripedatecentern);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/c17.png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);

                    } else if ("2".equals(data.Tick) || "3".equals(data.Tick)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripevipn);
                        }
                        String degreeFileName = data.Degree;
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/" + degreeFileName + ".png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);
                    }

                } else {
                    // —— حالت روز (Light Mode) —— //
                    holder.nameuser1.setTextColor(holder.nameColor);
                    // Light mode restores the colours saved at inflation, undoing white text left
                    // by an earlier dark-mode bind of this row.
                    holder.cityuser1.setTextColor(holder.cityColor);
                    holder.replay.setTextColor(holder.replayColor);
                    // If Color is null or cannot be parsed, the message text keeps whatever colour
                    // the row had. The catch lets the badge logic below still run.
                    try {
                        holder.textData.setTextColor(Color.parseColor(data.Color));
                    } catch (Exception ignored) {
                    }

                    // The same priority as in dark mode applies: city roles first, then Tick
                    // "2"/"3", each with the day variant of its ripple drawable.
                    if ("Supervisor".equals(data.city)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripesuper);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/c15.png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);

                    } else if ("Controller".equals(data.city)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripecontorler);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/c16.png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);

                    } else if ("DataCenter".equals(data.city)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripedatecenter);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/c17.png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);

                    } else if ("2".equals(data.Tick) || "3".equals(data.Tick)) {
                        hasRoleFlag = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                            holder.lineer.setBackgroundResource(R.drawable.ripevip);
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/" + data.Degree + ".png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);
                    }
                }

                // Tick "1" or "3" shows the arm image. When no earlier branch matched, this step
                // also picks the tick ripple for those rows or the normal ripple otherwise, in the
                // night or day variant, and loads the degree image from Degree.
                boolean isVerified = "1".equals(data.Tick) || "3".equals(data.Tick);
                if (isVerified) {
                    holder.arm.setVisibility(View.VISIBLE);
                    // اگر نه Supervisor بود، نه Controller، نه DataCenter، نه VIP:
                    if (!hasRoleFlag) {
                        // Sync.Night is read again here instead of isDarkMode; both come from the
                        // same static field.
                        if (Sync.Night) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                holder.lineer.setBackgroundResource(R.drawable.ripetickn);
                            }
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                holder.lineer.setBackgroundResource(R.drawable.ripetick);
                            }
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/" + data.Degree + ".png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);
                    }
                } else {
                    holder.arm.setVisibility(View.GONE);
                    // اگر نه Supervisor بود، نه Controller، نه DataCenter، نه VIP:
                    if (!hasRoleFlag) {
                        if (Sync.Night) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                holder.lineer.setBackgroundResource(R.drawable.ripenormaln);
                            }
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                                holder.lineer.setBackgroundResource(R.drawable.ripenormal);
                            }
                        }
                        Glide.with(context)
                                .load(Uri.parse("file:///android_asset/Image/" + data.Degree + ".png"))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .into(holder.degreeuser1);
                    }
                }

            } catch (Exception ignored) {
            }

            // ─── 8) نمایش عکس پروفایل کاربر (Header: imageuser1) ──────────────────
            TextDrawable drawable = TextDrawable
                    .builder()
                    .beginConfig()
                    .useFont(typeface)
                    .fontSize(55)
                    .withBorder(4)
                    .bold()
                    .endConfig()
                    .buildRoundRect(
                            DataBase.NAME3(data.nameuser),
                            GetColor.ColorSet(data.nameuser),
                            50
                    );
            // The TextDrawable built from the name through DataBase.NAME3 and GetColor.ColorSet is
            // shown while data.image loads, and again if that load fails. The result is cropped to
            // a circle.
            Glide.with(context)
                    .load(data.image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .placeholder(drawable)
                    .error(drawable)
                    .circleCrop()
                    .into(holder.imageuser1);

            // ─── 9) نمایش محتوای پیام (Sticker یا متن) ───────────────────────────
            if (data.Sticker != null && !data.Sticker.equals("")) {
                // اگر Sticker دارد:
                holder.imagePost.setVisibility(View.VISIBLE);
                holder.textData.setVisibility(View.GONE);

                // تنظیم اندازهٔ ImagePost
                holder.imagePost.setMinimumWidth(400);
                // The minimum size gives the sticker space before it finishes loading, and
                // FIT_CENTER keeps its aspect ratio.
                holder.imagePost.setMinimumHeight(300);
                holder.imagePost.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // بررسی حجم و دانلود
                data.Sticker = ImageDownload.EnableLoad(data.Sticker, 1, data.SizeSTICKER);
                // EnableLoad's result is written back into the message. When it contains "x=", the
                // size text from SizeSTICKER and a download button are shown, and the image is
                // stretched with FIT_XY.
                if (data.Sticker.indexOf("x=", 0) >= 0) {
                    holder.textMb.setVisibility(View.VISIBLE);
                    holder.textMb.setText(ImageDownload.GETSIZETEXT(data.SizeSTICKER));
                    holder.textMb.setTypeface(typeface);
                    holder.imagePost.setScaleType(ImageView.ScaleType.FIT_XY);

                    holder.btnMb.setVisibility(View.VISIBLE);
                    // The listener captures this holder and data. On a tap, AcceptLoad rewrites
                    // Sticker, the button and size text are hidden, and the image reloads. Because
                    // Sticker is stored back on the message, later binds pass the accepted value
                    // to EnableLoad.
                    holder.btnMb.setOnClickListener(v -> {
                        data.Sticker = ImageDownload.AcceptLoad(data.Sticker);
                        holder.btnMb.setVisibility(View.GONE);
                        holder.textMb.setVisibility(View.GONE);

                        Glide.with(context)
                                .load(data.Sticker)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .placeholder(AdapterALL.Loading())
                                .into(holder.imagePost);
                    });
                }
                // This load runs in every sticker case with the value EnableLoad returned, so a
                // row still waiting for the button shows that value's image or the Loading
                // placeholder.
                Glide.with(context)
                        .load(data.Sticker)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(AdapterALL.Loading())
                        .into(holder.imagePost);


            } else {
                // اگر Sticker ندارد → فقط متن را نشان بده
                holder.imagePost.setVisibility(View.GONE);
                holder.textData.setVisibility(View.VISIBLE);
                // LinkMovementMethod makes clickable spans in the text produced by HiperLink.STR
                // respond to taps. The focus settings below let the text view take touch focus.
                holder.textData.setMovementMethod(LinkMovementMethod.getInstance());

                // 9.1) جایگذاری متن از طریق HiperLink.STR
                holder.textData.setText(HiperLink.STR(Game.ACTIV, data.Command));

                // 9.2) فعال‌کردن فوکوس متن
                holder.textData.setFocusable(true);
                holder.textData.setFocusableInTouchMode(true);

                // 9.3) رنگ متن
                try {
                    // In dark mode, a Color containing "00" is replaced by white; for example,
                    // "#FF000000" becomes white while "#FFCC99" is parsed as given. A null Color
                    // reaches parseColor and throws, and the catch absorbs it.
                    if (Sync.Night) {
                        if (data.Color != null && data.Color.indexOf("00", 0) >= 0) {
                            holder.textData.setTextColor(Color.WHITE);
                        } else {
                            holder.textData.setTextColor(Color.parseColor(data.Color));
                        }
                    } else {
                        holder.textData.setTextColor(Color.parseColor(data.Color));
                    }
                } catch (Exception ignored) {
                }
            }

            // ─── 10) نمایش Replay (پاسخ) ────────────────────────────────────────
            if (data.replay != null && !data.replay.equals("0")) {
                // A reply value of null or "0" means no reply. Otherwise txtreplay fills the strip
                // in italics.
                holder.lineReplay.setVisibility(View.VISIBLE);
                holder.replay.setText(data.txtreplay);
                holder.replay.setTypeface(typeface, Typeface.ITALIC);
                // Tapping the reply text passes data.replay to GoToToRow on chat.AC.
                holder.replay.setOnClickListener(v -> chat.AC.GoToToRow(data.replay));
            } else {
                holder.lineReplay.setVisibility(View.GONE);
                holder.replay.setText("");
                // Clearing the text and the listener keeps a recycled row from showing or acting
                // on a previous message's reply.
                holder.replay.setOnClickListener(null);
            }

            // ─── 11) Highlight در صورت انتخاب (Active) ─────────────────────────────
            if (data.Active) {
                // Theme is split on "~" and its second field is parsed as a colour. A theme with
                // no "~" throws, and the outer catch then returns convertView.
                holder.linerMain.setBackgroundColor(
                        Color.parseColor(Sync.Theme.split("~")[1])
                );
            }
            // اگر defaultش شفاف است، احتیاجی به else نیست چون در بخش ۳.۶ ریست شده.

            return row;
        } catch (Exception ignored) {
        }
        // Reached only after an exception. It returns the incoming convertView rather than any row
        // inflated in this call, or a blank View when convertView was null.
        return convertView == null ? new View(context) : convertView;
    }


    // ─── ViewHolder ─────────────────────────────────────────────────────────
    private static class ViewHolder {
        /**
         * Filled once at inflation and kept in the row's tag. The fields mirror the layout ids of
         * the row's views.
         */
        TextView nameuser1, cityuser1;
        ImageView degreeuser1, imageuser1;
        ImageView imagePost;
        EmojiTextView textData;
        EmojiTextView replay;
        ImageView arm;
        ImageView vip;
        ImageView btnMb;
        TextView textMb;
        LinearLayout lineer;
        RelativeLayout lineReplay;
        LinearLayout linerMain;
        /**
         * The layout's default text colours, captured at inflation and restored in light mode.
         */
        ColorStateList nameColor, cityColor, replayColor;
    }
}
