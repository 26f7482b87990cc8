/*
 * Turns each LentaListItem's problem JSON into a feed card for a list view that uses one view
 * type. getView either returns a freshly inflated placeholder tagged 3, for rows without usable
 * JSON, or fills the problem layout: card colour and status title, shortened description, date and
 * address, author, a type marker, a photo and avatar loaded from the server through Ion, an
 * optional control button and comment, and an optional official answer. For each filled row, the
 * map fragment's current mode picks between the full look and a compact article look. Clicks are
 * sent as local broadcasts whose action holds the stored city id, with the task id read from the
 * clicked view's tag.
 */
package ru.dordavex;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Binds problem JSON rows for the feed list with a single view type. Rows that are out of range,
 * have null JSON, or lack id or type get a placeholder view instead.
 */
public class LentaProblemsAdapter extends BaseAdapter {
    String TAG = "djd";

    private Context context;
    private ArrayList<LentaListItem> lentaListItems;
    private LayoutInflater mInflater;

    View infowinboxNull;

    public LentaProblemsAdapter(Context context, ArrayList<LentaListItem> lentaListItems) {
        this.context = context;
        this.lentaListItems = lentaListItems;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // veryBig is set only when isOnlineAndFast returns 10 and the display width divided by
        // density is over 400. small is set only when it returns less than 10 and that width is
        // under 150, so the two are never both true. Both are fixed at construction and choose the
        // size flag of the photo URL.
        this.veryBig = (MyApplication.instance.isOnlineAndFast() == 10) && (MyApplication.instance.dispWidth / MyApplication.instance.density > 400);
        this.small = MyApplication.instance.isOnlineAndFast() < 10 && (MyApplication.instance.dispWidth / MyApplication.instance.density) < 150;
        // A placeholder is inflated here, and afresh for every empty row in getView, since a view
        // can stand in only one row at a time.
        infowinboxNull = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
    }

    @Override
    public int getCount() {
        return lentaListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return lentaListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the task id; task ids travel in view tags instead.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    boolean small = false;
    boolean veryBig = false;
    /**
     * Shared by clickOpenmap and the control button listener, and overwritten by each of their
     * clicks.
     */
    Intent intentOut = null;

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        View infowinbox;

        // A row at or past the list size, or with null JSON, gets a new placeholder, and the tag
        // value 3 is what the recycling test below checks for.
        if(lentaListItems.size() <= i || lentaListItems.get(i).json == null) {
            infowinboxNull = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
            infowinboxNull.setTag(3);
            return infowinboxNull;
        }

        // пустышка помечена тегом, её не переиспользуем
        if (convertView != null && convertView.getTag() == null) {
            // A reused card still shows the previous row's state, so every text, visibility, tag
            // and listener below is set again on each bind.
            infowinbox = convertView;
        } else {
            infowinbox = mInflater.inflate(R.layout.info_window_problem_layout, null);
        }


        if(i<lentaListItems.size()) {

            // Mode 4 of the first fragment selects the compact article look: small image,
            // 150-character limit, and no author block or avatar. The context must be a
            // MainActivity2 whose first fragment is a MapFragment, or this cast throws.
            boolean isArticle = ((MapFragment) ((MainActivity2) context).fragments.get(0)).getModeOfView() == 4;

            JsonObject json = lentaListItems.get(i).json;

            // Returns a placeholder of its own, tagged like the one above.
            if(!json.has("type") || !json.has("id") || json.get("id").isJsonNull()) {
                Log.d(TAG, "LentaProblemsAdapter: imm ret cuz no id/type");
                infowinboxNull = mInflater.inflate(R.layout.info_window_problem_layout_null, null);
                infowinboxNull.setTag(3);
                return infowinboxNull;
            }

            int taskId = json.get("id").getAsInt();
            int taskType = json.get("type").getAsInt();
            // A type index outside typesFull falls back to 0. For example, with 5 types, type 7
            // becomes 0, and that index also picks the marker drawable below.
            if(taskType > MyApplication.instance.types.length-1)
                taskType=0;
            int taskNotified = json.get("notified").getAsInt();
            // draft, controlled, controlVacancy and controlRating each default to 0 when their key
            // is absent.
            int taskDraft = json.has("draft") ? json.get("draft").getAsInt() : 0;
            int taskHidden = json.get("hidden").getAsInt();
            int taskControlled = json.has("controlled") ? json.get("controlled").getAsInt() : 0;
            int taskControlVacancy = json.has("controlVacancy") ? json.get("controlVacancy").getAsInt() : 0;
            float taskControlRating = json.has("controlRating")  ? json.get("controlRating").getAsFloat() : 0f;

            ((CardView) infowinbox.findViewById(R.id.container)).setCardBackgroundColor(
                    taskHidden == -1 || taskHidden == 1 || taskDraft == 1 ? Color.LTGRAY : Color.WHITE);

            // The card above turns light grey when hidden is -1 or 1 or draft is 1. The same flags
            // give the status text that ends the title, as in "17. <typesFull[3]>, <status>".
            String taskTitleAddition = MyApplication.instance.getStatusByHiddenNotified(taskHidden, taskNotified, taskDraft, taskControlled, taskControlVacancy, taskControlRating);

            // A row counts as unread only when the key exists, is not JSON null and holds a number
            // above 0.
            boolean taskIsUnread = json.has("unread") && json.get("unread")!=null && !json.get("unread").isJsonNull() && json.get("unread").getAsInt()>0;
            // Visibility is set both ways because the view may be recycled; the dot is animated
            // only for unread rows.
            infowinbox.findViewById(R.id.unreadDot).setVisibility(taskIsUnread ? View.VISIBLE : View.GONE);
            if(taskIsUnread)
                MyApplication.instance.animateMe(infowinbox.findViewById(R.id.unreadDot), false, true);

            ((TextView) infowinbox.findViewById(R.id.problemTitle)).setText(taskId + ". "
                            + MyApplication.instance.typesFull[taskType]
                            + ", "
                            + taskTitleAddition);

            // для статей текст обрезаем короче
            int maxLen = isArticle ? 150 : 300;
            // For example, a 320-character description in the full look keeps its first 300
            // characters plus "...", 303 characters in all.
            String taskDescrTxt = json.get("description").getAsString();
            if(taskDescrTxt.length()>maxLen) {
                taskDescrTxt = taskDescrTxt.substring(0, maxLen) + "...";
            }
            ((TextView) infowinbox.findViewById(R.id.problemDescr)).setText(taskDescrTxt);

            ((TextView) infowinbox.findViewById(R.id.problemAddress)).setText(
                    json.get("createdT").getAsString()
                    + " "
                    +json.get("address").getAsString()
            );
            ((TextView) infowinbox.findViewById(R.id.problemRest)).setText(
                json.get("author").getAsString()
            );

            // getIdentifier returns 0 when no drawable named marker_sign_<type>_2018 exists, and
            // then the type 0 marker is used instead.
            int resourceId = this.context.getResources().getIdentifier("marker_sign_" + taskType + "_2018",
                    "drawable", this.context.getPackageName());
            if(resourceId <= 0)
                resourceId = this.context.getResources().getIdentifier("marker_sign_0_2018"
                        , "drawable", this.context.getPackageName());

            ((AppCompatImageButton) infowinbox.findViewById(R.id.addressBtn)).setImageResource(resourceId);

            // The same marker drawable serves as the photo's placeholder and as its error image.
            Drawable drawablePlaceholder = AppCompatDrawableManager.get().getDrawable(this.context, resourceId);

            // The size flag follows the constructor's choice: small adds none, veryBig adds
            // veryBig=1, and all other cases add big=1.
            String imgLink = MyApplication.instance.myServer() + "/mob_ajax.php?getShot=1&taskId=" + json.get("id").getAsInt()
                    + (this.small ? "" : (veryBig ? "&veryBig=1" : "&big=1"));

            // Only one of the two image views gets the photo; the visibility lines below show that
            // view and hide the other.
            Ion.with(isArticle ? ((ImageView) infowinbox.findViewById(R.id.problemImageViewSmall))
                    : ((ImageView) infowinbox.findViewById(R.id.problemImageView)))
                    .placeholder(drawablePlaceholder)
                    .error(drawablePlaceholder)
                    .load(imgLink);

            infowinbox.findViewById(R.id.problemImageView).setVisibility(isArticle ? View.GONE : View.VISIBLE);
            infowinbox.findViewById(R.id.problemImageViewSmall).setVisibility(isArticle ? View.VISIBLE : View.GONE);

            infowinbox.findViewById(R.id.prblemRestContainer).setVisibility(isArticle ? View.GONE : View.VISIBLE);

            // In the full look an avatar is loaded too. Its r parameter is the current time
            // divided by 8,640,000 ms (144 minutes), so the URL changes at each step and Ion
            // fetches the image again. Math.floor yields a double, so the value appears with ".0".
            if(!isArticle) {
                // аватарки
                String imgLinkAvatar = MyApplication.instance.myServer() +
                        "/mob_ajax.php?getAvatarForTask=" + json.get("id").getAsInt()
                        + "&r=" + Math.floor(System.currentTimeMillis() / (1000 * 60 * 144));  // раз в 2,4 часа перекачиваем аватарку

                Drawable drawablePlaceholderAvatar = this.context.getDrawable(R.drawable.avatar_default);

                Ion.with((ImageView) infowinbox.findViewById(R.id.problemAvatar))
                        .placeholder(drawablePlaceholderAvatar)
                        .error(drawablePlaceholderAvatar)
                        .load(imgLinkAvatar);
            }

            //---Контрольбтн

            infowinbox.findViewById(R.id.controlBtn).setVisibility(taskControlled>0 ? View.VISIBLE : View.GONE);
            // The control comment starts hidden on every bind and is shown again only when there
            // is text.
            infowinbox.findViewById(R.id.controlComment).setVisibility(View.GONE);
            if(taskControlled>0) {
                final String SHOW_THIS_TEXT_CONTROL_CAPTION = "Что надо сделать: ";
                String controlCommentText = "";

                int controlBtnBgColorHex = this.context.getResources().getColor(R.color.colorPrimary);

                // A non-empty controlCommentMine replaces the general controlComment text and
                // turns the comment colour to the accent colour.
                if(json.has("controlComment"))
                    controlCommentText = SHOW_THIS_TEXT_CONTROL_CAPTION + json.get("controlComment").getAsString();

                if(json.has("controlCommentMine") && !json.get("controlCommentMine").getAsString().isEmpty()) {
                    controlCommentText = "Персональный комментарий модератора: " + json.get("controlCommentMine").getAsString();
                    controlBtnBgColorHex = this.context.getResources().getColor(R.color.colorAccent);
                }

                if(!controlCommentText.isEmpty()) {
                    ((TextView)infowinbox.findViewById(R.id.controlComment)).setText(controlCommentText);
                    infowinbox.findViewById(R.id.controlComment).setVisibility(View.VISIBLE);
                    ((TextView)infowinbox.findViewById(R.id.controlComment)).setTextColor(controlBtnBgColorHex);
                }

                String controlBtnText = "";
                // The button reads "take on control" when controlVacancy is above 0, or "view
                // checks" when there is no vacancy and no controlRating key. Otherwise its text
                // stays empty and the button is hidden below.
                if(taskControlVacancy > 0 )
                    controlBtnText = "Взять на контроль";
                else if(!json.has("controlRating"))
                    controlBtnText = "Посмотреть проверки";

                // иное при моих контролях
                controlBtnBgColorHex = this.context.getResources().getColor(R.color.colorPrimary);

                // When the user has their own public control whose controlStatus is 1, both the
                // text and the accent colour override what was chosen above.
                if(json.has("publicControlMine") && json.get("publicControlMine").getAsInt()>0
                        && json.has("controlStatus") && json.get("controlStatus").getAsInt()==1) {
                    controlBtnText = "Заняться моей проверкой";
                    controlBtnBgColorHex = this.context.getResources().getColor(R.color.colorAccent);

                }

                // The button shows only with non-empty text. For example, with controlVacancy 0, a
                // controlRating present and no own control, it is hidden even though the task is
                // controlled.
                infowinbox.findViewById(R.id.controlBtn).setVisibility(controlBtnText.isEmpty() ? View.GONE : View.VISIBLE);
                ((AppCompatButton)infowinbox.findViewById(R.id.controlBtn)).setText(controlBtnText);
                infowinbox.findViewById(R.id.controlBtn).setBackgroundTintList(ColorStateList.valueOf(controlBtnBgColorHex));

                // The tag holds the item's taskId field, not the JSON id; the click handler casts
                // it back to int.
                infowinbox.findViewById(R.id.controlBtn).setTag(lentaListItems.get(i).taskId);
                infowinbox.findViewById(R.id.controlBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action is "zatoLenta" followed by the city id saved in prefs, or the
                        // resource default, so a receiver must register that exact name;
                        // openControl asks it to open the control view.
                        intentOut = new Intent("zatoLenta" + MyApplication.instance.prefs.getInt("cityId", context.getResources().getInteger(R.integer.city_id))).putExtra("taskId", (int) view.getTag());
                        intentOut.putExtra("openControl", true);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentOut);
                    }
                });
            }

            //--- Ofisialnij otvet

            String officialComment = "";
            // <br> is turned into a newline before every "<" becomes "<!", so line breaks are not
            // escaped. Then double newlines collapse and all newlines become spaces, so "a<br>b"
            // ends as "a b".
            if(json.has("officialComment") && !json.get("officialComment").isJsonNull() && !json.get("officialComment").getAsString().isEmpty()) {
                officialComment = json.get("officialComment").getAsString()
                    .replaceAll("<br>", "\n")
                    .replaceAll("<", "<!")
                    .replaceAll("\n\n", "\n")
                    .replaceAll("\n", " ");
                // The length limit is applied after cleanup, using the same 150 or 300 as the
                // description.
                if(officialComment.length()>maxLen) {
                    officialComment = officialComment.substring(0, maxLen) + "...";
                }
            }

            // The caption and closing "</>" are added after truncation, so they never count toward
            // the limit, and Html.fromHtml renders the result.
            if(!officialComment.isEmpty()) {
                final String SHOW_THIS_TEXT_OFFC_CAPTION = "Официальный ответ: ";
                officialComment = SHOW_THIS_TEXT_OFFC_CAPTION + officialComment + "</>";
                Log.i(TAG, "LentaProb: descr[" + i + "]=" + officialComment);
                ((TextView) infowinbox.findViewById(R.id.officialComment)).setText(Html.fromHtml(officialComment));
                infowinbox.findViewById(R.id.officialComment).setVisibility(View.VISIBLE);
            } else
                infowinbox.findViewById(R.id.officialComment).setVisibility(View.GONE);

            // -- Кнопочки

            infowinbox.findViewById(R.id.addressLL).setTag(lentaListItems.get(i).taskId);
            // The address row and the marker button both open the map; the photo, the author block
            // and both comments open the card. Each listener reads the task id from its own view's
            // tag.
            infowinbox.findViewById(R.id.addressLL).setOnClickListener(clickOpenmap);
            infowinbox.findViewById(R.id.addressBtn).setTag(lentaListItems.get(i).taskId);
            infowinbox.findViewById(R.id.addressBtn).setOnClickListener(clickOpenmap);

            infowinbox.findViewById(R.id.problemImageView).setTag(lentaListItems.get(i).taskId);
            infowinbox.findViewById(R.id.problemImageView).setOnClickListener(clickOpenCard);
            ((RelativeLayout) infowinbox.findViewById(R.id.problemImageViewSmall).getParent()).setTag(lentaListItems.get(i).taskId);
            ((RelativeLayout) infowinbox.findViewById(R.id.problemImageViewSmall).getParent()).setOnClickListener(clickOpenCard);
            infowinbox.findViewById(R.id.prblemRestContainer).setTag(lentaListItems.get(i).taskId);
            infowinbox.findViewById(R.id.prblemRestContainer).setOnClickListener(clickOpenCard);

            infowinbox.findViewById(R.id.officialComment).setTag(lentaListItems.get(i).taskId);
            infowinbox.findViewById(R.id.officialComment).setOnClickListener(clickOpenCard);
            infowinbox.findViewById(R.id.controlComment).setTag(lentaListItems.get(i).taskId);
            infowinbox.findViewById(R.id.controlComment).setOnClickListener(clickOpenCard);



        } else {
            Log.e(TAG, "LentaProbAd какая-то лажа");
        }


        return infowinbox;
    }

    View.OnClickListener clickOpenmap = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            // Sends the task id with pan set to true, then animates the pressed view and reports
            // the "Map" transition to AppMetrica.
            intentOut = new Intent("zatoLenta" + MyApplication.instance.prefs.getInt("cityId", context.getResources().getInteger(R.integer.city_id))).putExtra("taskId", (int) v.getTag()).putExtra("pan", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentOut);
            MyApplication.instance.animateMe(v, true, false);
            MyApplication.instance.YandexMetricaReportEvent("Проблемы.Проблема (список)", "{\"Переход\":\"Карта\"}");
        }
    };

    View.OnClickListener clickOpenCard = new View.OnClickListener (){
        @Override
        public void onClick(View v) {
            final Intent intentOut = new Intent("zatoLenta" + MyApplication.instance.prefs.getInt("cityId", context.getResources().getInteger(R.integer.city_id))).putExtra("taskId", (int) v.getTag());
            // The broadcast is delayed 250 ms so the press animation starts first. Each click's
            // runnable sends its own intent, so a second click within that time loses neither.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentOut);
                }
            }, 250);
            MyApplication.instance.animateMe(v, true, false);
            MyApplication.instance.YandexMetricaReportEvent("Проблемы.Проблема (список)", "{\"Переход\":\"Проблема\"}");
        }
    };
}
