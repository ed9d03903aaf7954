/*
 * Renders one in-app message as a view tree and turns button taps into actions, events and
 * recorded responses. The constructor scans sections in getImageUrls, then createSuperLayout
 * builds the card through buildContentView. That method sorts sections, splits the card height
 * among them and calls buildSections for image, text, scrolling-text and button views; a close
 * button is added when flagged. layoutType, imageFileName and buttonHeight are written early in
 * this build and read later in it, so the steps must keep their order. A tap stores a response
 * JSON in lastActionJson, then ActionHandler performs the action, sends an event and records the
 * response.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ScreenSize;
import com.quadavan.activity.badges.BadgeMessageData;
import com.quadavan.activity.inappmessage.InAppMessageActions;
import com.quadavan.activity.inappmessage.InAppMessageStyler;
import com.quadavan.activity.inappmessage.pojos.InAppMessageContent;
import com.quadavan.activity.inappmessage.pojos.InAppMessageData;
import com.quadavan.activity.inappmessage.pojos.Section;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.uicomponents.BkGifView;
import com.quadavan.uicomponents.RoundedLinearLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;
import com.quadavan.utils.DeviceInfo;
import com.quadavan.utils.HexColorValidator;
import com.quadavan.utils.Position;
import com.quadavan.utils.ScrollAnimator;
import com.quadavan.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageFrame extends RelativeLayout {

    /**
     * Counts type-4 (button) elements across all sections. It is incremented only by getImageUrls
     * during construction.
     */
    private int buttonCount = 0;
    /**
     * Pixel height of the last type-4 button built by buildSections, so with two buttons the
     * second one wins. buildContentView subtracts it from the background view height after the
     * section loop, and each click passes it to buildResponseJson.
     */
    private int buttonHeight = 0;
    private InAppMessageData messageData;
    private List<String> imageUrls;
    private SurveyActivityConfig surveyActivity;
    private ActionHandler actionHandler;
    /**
     * The card returned by buildContentView, kept so a button click can pass it to
     * InAppMessageStyler.buildResponseJson.
     */
    private View contentView;
    /**
     * Response JSON captured by the click listener just before performAction runs, then forwarded
     * to InAppMessageActions.perform. It is empty until the first click.
     */
    public String lastActionJson = "";

    /**
     * Copied from the content in createSuperLayout before buildContentView runs. Branches read it
     * there and in buildSections: 4 adds the offset header image, 8 stretches images, and 7 and 9
     * keep rectangular image slots.
     */
    private int layoutType = 1;
    /**
     * Image name of the last type-1 element that getImageUrls finds. buildImageView reads it for
     * the layout-4 header, and it stays empty when no image element exists.
     */
    private String imageFileName = "";

    /**
     * Carries out the effects of a tapped button. It reaches the frame through a WeakReference to
     * read the frame's activityData, so it does not hold the view strongly itself.
     */
    private final class ActionHandler {

        private final WeakReference<InAppMessageFrame> modalContainer;

        ActionHandler(final InAppMessageFrame container) {
            modalContainer = new WeakReference<>(container);
        }

        /**
         * Order of work: perform the action first, then build the event JSON and send it (share
         * actions are only logged), then record the response according to the element's reaction
         * type.
         */
        void handleAction(final SectionElement message, Context context, InAppMessageData messageData, SurveyActivityConfig surveyActivity, String lastActionJson) {

            InAppMessageActions inAppMessageActions = new InAppMessageActions(context, message, surveyActivity, messageData);
            inAppMessageActions.perform(message.getActionType(), lastActionJson, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
            final InAppMessageFrame container = modalContainer.get();
            // The event payload includes the all-users flag and jid from the frame's
            // ActivityController, along with the message and element ids.
            JSONObject jsonObject = InAppMessageFrame.buildActionJson(message, messageData, container.activityData.getAllUsersFlag(), container.activityData.getJid());

            // Share actions skip the generic event here; the click listener also skips
            // onActionPerformed for them.
            if (message.getActionType() != InAppMessageActions.ACTION_SHARE) {
                final ApiRequestSender managerApis = new ApiRequestSender(context);
                managerApis.sendEvent(jsonObject);
            } else {
                BKUtilLogger.showInfoLog("bk_test", "Action type share");

            }
            int reactionType = message.getReactionType();

            // Reaction type picks how the response is recorded: 1 records false, 2 records true,
            // and 3 records a don't-show-again instead. Any other value records false, the same as
            // 1.
            switch (reactionType) {
                case 1:
                    final ActivityRecorder activityRecord1 = new ActivityRecorder(context);
                    activityRecord1.recordResponse(messageData.getContent().getActivityId(), messageData.getContent().getCampaignId(), false);
                    break;

                case 2:
                    final ActivityRecorder activityRecord2 = new ActivityRecorder(context);
                    activityRecord2.recordResponse(messageData.getContent().getActivityId(), messageData.getContent().getCampaignId(), true);
                    break;

                // The same JSON is reused for the sub-type event, so a non-share action with
                // reaction 3 sends two events: the generic one above and this one.
                case 3:
                    ApiRequestSender managerApis1 = new ApiRequestSender(context);
                    managerApis1.sendSubTypeEvent(jsonObject, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN);
                    final ActivityRecorder activityRecord3 = new ActivityRecorder(context);
                    activityRecord3.recordDontShowAgain(messageData.getContent().getActivityId(), messageData.getContent().getCampaignId());
                    break;

                default:
                    final ActivityRecorder activityRecord4 = new ActivityRecorder(context);
                    activityRecord4.recordResponse(messageData.getContent().getActivityId(), messageData.getContent().getCampaignId(), false);
                    break;
            }
        }
    }

    /**
     * Controller passed at construction. It supplies the message data, plus the all-users flag and
     * jid that ActionHandler reads.
     */
    private ActivityController activityData;

    /**
     * Creates an empty frame. No message layout is built, and messageData, actionHandler and the
     * other fields stay null.
     */
    public InAppMessageFrame(Context context) {
        super(context);
    }

    /**
     * The fields must be assigned before createSuperLayout runs. getImageUrls also has to run
     * first, because it sets imageFileName, which buildImageView reads, and buttonCount.
     */
    public InAppMessageFrame(Context context, ActivityController activityData, SurveyActivityConfig surveyActivity) {
        super(context);
        this.surveyActivity = surveyActivity;
        this.activityData = activityData;
        // messageData must be set before getImageUrls and createSuperLayout, because both read its
        // content straight away.
        this.messageData = activityData.getInAppMessage();
        actionHandler = new ActionHandler(this);
        imageUrls = getImageUrls();
        // Orientation is read only during this build, so all sizes reflect the orientation at
        // construction time.
        addView(createSuperLayout(imageUrls));
    }

    /**
     * Wraps the card in a full-size layout carrying the main layout id, which the close button's
     * rules refer to.
     */
    private RelativeLayout createSuperLayout(List<String> imageUrls) {
        final InAppMessageContent content = messageData.getContent();
        // Must be assigned before buildContentView, which reads the field directly and again
        // through buildSections.
        layoutType = content.getLayoutType();

        // Upper layout
        final RelativeLayout.LayoutParams adaptiveParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final RelativeLayout superLayout = new RelativeLayout(getContext());
        superLayout.setContentDescription("superLayout");
        superLayout.setLayoutParams(adaptiveParams);
        superLayout.setId(R.id.IAM_ID_MAIN_LAYOUT);

        // The rule is added to the params object the view already holds, so it still applies even
        // though setLayoutParams came first.
        adaptiveParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentView = buildContentView(imageUrls, content);
        superLayout.addView(contentView);

        // The close button appears only when the flag is exactly 1; any other value leaves it out.
        if (content.getCloseButtonFlag() == 1) {
            superLayout.addView(createCloseButton());
        }

        return superLayout;
    }

    private void loadImage(Context context, String path, ImageView imageView, boolean isStyleNeeded) {
        if (isStyleNeeded) {
            Glide.with(context).load(Uri.parse(path)).apply(RequestOptions.circleCropTransform()).into(imageView);
        } else {
            Glide.with(context).load(Uri.parse(path)).into(imageView);
        }
    }


    //Section Element Text
    private static String getElementText(final SectionElement actionElement, InAppMessageContent content) {

        // Picks localized text by element type: 2 reads title, 3 desc, 4 btn-1 for button index 0
        // and btn-2 otherwise, and 5 btn-2. A missing map or key falls back to the element's own
        // text, and either result goes through content.resolveText. Example: a type-4 element with
        // index 1 and map {btn-2: "Later"} resolves "Later".
        String text = null;
        final Map<String, Object> localizations = content.getLocalizations();
        if (localizations != null) {
            final int elementType = actionElement.getType();
            if (elementType == 2) {
                text = getMapString(localizations, "title");
            } else if (elementType == 3) {
                text = getMapString(localizations, "desc");
            } else if (elementType == 4) {
                if (actionElement.getButtonIndex() == 0) {
                    text = getMapString(localizations, "btn-1");
                } else {
                    text = getMapString(localizations, "btn-2");
                }
            } else if (elementType == 5) {
                text = getMapString(localizations, "btn-2");
            }
        }

        return content.resolveText(text == null ? actionElement.getText() : text);
    }

    /**
     * Any non-null value is converted with toString, so numbers become text. A missing key returns
     * null, which triggers the element-text fallback.
     */
    @Nullable
    private static String getMapString(final Map<String, Object> localizations, final String key) {
        final Object value = localizations.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Builds the event payload for a button action: ids, the action type under reT, the all-users
     * flag, an optional jid, a nested platform object, and a locale code for badge messages.
     * jsonData is created before any put, so on JSONException the partly filled object is returned
     * after logging.
     */
    protected static JSONObject buildActionJson(final SectionElement actionElement, final InAppMessageData inAppMessage, int allUsersFlag, String jid) {
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject();
            jsonData.put("activityId", inAppMessage.getContent().getActivityId());
            jsonData.put("activityType", BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
            jsonData.put("campaignId", inAppMessage.getContent().getCampaignId());
            jsonData.put("elementId", actionElement.getElementId());
            jsonData.put("reT", actionElement.getActionType());
            jsonData.put("allUsersFlag", allUsersFlag);

            // A null or empty jid is left out entirely rather than sent as an empty value.
            if(!TextUtils.isEmpty(jid)){
                jsonData.put("jid",jid);
            }

            JSONObject platformJson = new JSONObject();
            platformJson.put("platform", DeviceInfo.PLATFORM);
            platformJson.put("version", DeviceInfo.getOsVersion());
            platformJson.put("deviceName", DeviceInfo.getDeviceName());
            jsonData.put("platform", platformJson);

            // Only BadgeMessageData carries a locale code, so other messages omit the key.
            if(inAppMessage instanceof BadgeMessageData){
                jsonData.put("localeCode",((BadgeMessageData)inAppMessage).getLocaleCode());
            }

        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test","Json exception");
        }
        return jsonData;
    }

    /**
     * Builds the card: a LinearLayout, rounded when asked, holding a RelativeLayout that stacks
     * the background view, the vertical section column and, for layout 4, the header image. Its
     * size comes from ScreenSize with paddings chosen by orientation and layout type.
     */
    @NonNull
    private View buildContentView(List<String> imageUrls, InAppMessageContent content) {

        final LinearLayout contentView;
        // Corner type 1 gets a rounded layout only on API 16 and up; everything else uses a plain
        // LinearLayout.
        if (content.getCornerType() == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView = new RoundedLinearLayout(getContext());
        } else {
            contentView = new LinearLayout(getContext());
        }
        RelativeLayout imageLayout = new RelativeLayout(getContext());
        // The background view is added first so the section column added later draws over it in
        // the RelativeLayout.
        BkGifView imageView = new BkGifView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLayout.addView(imageView);
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        // Vertical column with one child per section, stacked in sorted order under the
        // inner-layout id.
        layout.setContentDescription("mainLayout");
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(R.id.IAM_ID_INNER_LAYOUT);
        // These starting values are overwritten below: width padding becomes 0 in portrait or 50
        // in landscape, and height padding stays at 80 unless the switch lowers it.
        int paddingWidth = 50;
        int paddingHeight = 80;

        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            paddingWidth = 0;
        }
        else {
            paddingWidth = 50;
        }
        // In portrait each layout group lowers height padding: 1, 2, 3 and 9 to 65; 5 and 10 to
        // 50; 6 to 40; the rest to 60. In landscape only layouts 6 and 8 change it. Example:
        // layout 5 in portrait gives width padding 0 and height padding 50.
        switch (content.getLayoutType()) {
            case 1:
            case 2:
            case 3:
            case 9:
                if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    paddingHeight = 65;
                }
                break;

            case 4:
            case 7:
                if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    paddingHeight = 60;
                }
                break;

            case 5:
            case 10:
                if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    paddingHeight = 50;
                }
                break;

            case 6:
                if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    paddingHeight = 40;
                } else {
                    paddingHeight = 60;
                }
                break;

            case 8:
                if (content.getSubType() == 1) {
                    // Layout 8 with sub-type 1 uses 100 for both paddings in any orientation.
                    // buildSections applies the same width padding in this case so element widths
                    // match the card.
                    paddingWidth = paddingHeight = 100;
                } else if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    paddingHeight = 60;
                }
                break;

            default:
                if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    paddingHeight = 60;
                }
                break;
        }


        // Card width and height in pixels from the chosen paddings. Every section and element size
        // below derives from these two values.
        int width = ScreenSize.getDimension(true, paddingWidth, getContext());
        int layoutHeight = ScreenSize.getDimension(false, paddingHeight, getContext());
        BKUtilLogger.showDebugLog("bk_test", "layout height:" + layoutHeight);

        final RelativeLayout.LayoutParams adaptiveParams = new RelativeLayout.LayoutParams(width, layoutHeight);
        final RelativeLayout.LayoutParams adaptiveContentParams;
        int imageMargin = 0;

        // Layout 4 pushes the card down by half the header image size and makes the container that
        // much taller, so the header overlaps the card's top edge. Example: image size 200 and
        // card height 900 give a top margin of 100 and a container of 1000.
        if (layoutType == 4) {
            adaptiveParams.setMargins(0, ImageSize.getSize(getContext()) / 2, 0, 0);
            adaptiveContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    ImageSize.getSize(getContext()) / 2 + layoutHeight);
            imageMargin = ImageSize.getSize(getContext()) / 2;
        } else {
            adaptiveContentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // The centering rule applies in both branches, so in layout 4 the taller container is
        // centered as a whole.
        adaptiveContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageLayout.setLayoutParams(adaptiveContentParams);
        // The column takes the card's exact width and height; with layout 4 it also takes the top
        // offset.
        layout.setLayoutParams(adaptiveParams);
        mainLayout.setLayoutParams(adaptiveParams);

        ArrayList<Section> sectionArrayList = content.getSections();
        mainLayout.setBackgroundColor(Color.WHITE);

        // Sorts the section list in place by ascending getOrder, so sections stack top to bottom.
        // Collections.sort is stable, so sections with equal order keep their list order.
        Collections.sort(sectionArrayList,
                new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compare((Section) first, (Section) second);
                    }

                    // Returns -1, 0 or 1 instead of subtracting the orders, so very large or
                    // negative order values cannot overflow.
                    public int compare(Section first, Section second) {
                        int result;
                        if (first.getOrder() == second.getOrder()) {
                            result = 0;
                        } else {
                            if (first.getOrder() > second.getOrder()) {
                                result = 1;
                            } else {
                                result = -1;
                            }
                        }
                        return result;
                    }
                }
        );

        LinearLayout mainLayout1 = new LinearLayout(getContext());
        ViewGroup.LayoutParams sectionParams = null;
        // Each section height is rounded on its own, and the last section absorbs whatever is left
        // so the heights sum to layoutHeight. Example: 1001 split into three 33.33% sections
        // rounds to 334 each, leaves -1, and the last becomes 333. Percentages below 100 also go
        // to the last section, e.g. 50% and 30% of 1000 give 500 and 500.
        int remainingHeight = layoutHeight;

        for (int i = 0; i < sectionArrayList.size(); i++) {

            LinearLayout sectionLayout = new LinearLayout(getContext());
            Section sectionObj = sectionArrayList.get(i);
            double sectionHeight = layoutHeight * sectionObj.getHeightPercent() / 100.0;
            double roundedValue = (int) Math.round(sectionHeight);
            remainingHeight = (int) (remainingHeight - roundedValue);
            if (i == sectionArrayList.size() - 1) {
                if (remainingHeight != 0) {
                    roundedValue += remainingHeight;
                }
            }

            sectionParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) roundedValue);
            sectionLayout.setLayoutParams(sectionParams);

            mainLayout1.setLayoutParams(sectionParams);
            // Each section's final pixel height is passed on, so element heights in buildSections
            // are percentages of it.
            View sectionView = buildSections(sectionObj.getElements(), (int) roundedValue, imageUrls);
            sectionLayout.addView(sectionView);
            layout.addView(sectionLayout);
        }
        imageLayout.addView(layout);

        // The layout-4 header is added last so it draws above the card at the top of the
        // container.
        if (layoutType == 4) {
            imageLayout.addView(buildImageView(imageUrls, false));
        }
        final RelativeLayout.LayoutParams imageParams;


        // buttonHeight was set by buildSections during the loop above, so the background stops
        // above the last button's height. With no button it stays 0 and covers the full card.
        imageParams = new RelativeLayout.LayoutParams(width, layoutHeight - buttonHeight);

        // Same layout-4 offset as the card, so the background lines up with the shifted column.
        if (layoutType == 4) {
            imageParams.setMargins(0, imageMargin, 0, 0);
        }
        imageView.setLayoutParams(imageParams);
        String bgImagePath = content.getBackgroundImage();
        // With no background image, the background color is used; an invalid hex value is skipped.
        if (bgImagePath.isEmpty()) {
            if (HexColorValidator.isValid(content.getBackgroundColor())) {
                imageView.setBackgroundColor(Color.parseColor(content.getBackgroundColor()));
            }
        } else {
            // A non-empty name is resolved under the message's asset directory and loaded as a
            // local file through loadImage.
            bgImagePath = content.getAssetPath() + File.separator + bgImagePath;
            loadImage(getContext(), "file://" + bgImagePath, imageView, false);
        }


        contentView.addView(imageLayout);
        final RelativeLayout.LayoutParams adaptiveContentParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        adaptiveContentParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The card wraps its content and is centered inside the full-size super layout.
        contentView.setLayoutParams(adaptiveContentParams1);

        return contentView;
    }

    /**
     * Close button at the top right of the super layout; a tap only calls
     * surveyActivity.onCloseClicked. Skip-button UI preferences are applied when AppState has
     * them; otherwise the drawable keeps its defaults and an error is logged.
     */
    private ImageButton createCloseButton() {
        final ImageButton closeButton = new ImageButton(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.IAM_ID_MAIN_LAYOUT);

        closeButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);

        if (AppState.getInstance().uiPreferences != null)
            AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton,
                    BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        else
            BKUtilLogger.showErrorLog("bk_test","can't apply UI customization");

        closeButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        surveyActivity.onCloseClicked();
                    }
                }
        );

        return closeButton;
    }

    /**
     * Builds one section as a centered horizontal row. Each element's size is its width percent of
     * the section width by its height percent of sectionHeight, and margins are whole percentages
     * of the same bases. Types 1 (image), 2 (title), 3 (scrolling text) and 4 (button) produce
     * views; any other type adds nothing.
     */
    private View buildSections(final ArrayList<SectionElement> sectionElements, final int sectionHeight, List<String> imageUrls) {
        LinearLayout.LayoutParams sectionElementParams;
        final LinearLayout sectionView = new LinearLayout(getContext());
        sectionView.setOrientation(LinearLayout.HORIZONTAL);
        sectionView.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sectionView.setLayoutParams(params);

        // Section width repeats buildContentView's width padding: 100 for layout 8 sub-type 1,
        // otherwise 0 in portrait and 50 in landscape.
        int sectionWidth = 0;

        if (layoutType == 8 && messageData.getContent().getSubType() == 1) {
            sectionWidth = ScreenSize.getDimension(true, 100, getContext());
        } else {
            if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                sectionWidth = ScreenSize.getDimension(true, 0, getContext());
            } else {
                sectionWidth = ScreenSize.getDimension(true, 50, getContext());
            }
        }

        for (int i = 0; i < sectionElements.size(); i++) {
            final SectionElement actionElement = sectionElements.get(i);
            // Example: sectionHeight 300 with height percent 20 gives 60; section width 1080 with
            // width percent 50 gives 540.
            double height = sectionHeight * actionElement.getHeightPercent() / 100.0;
            double width = sectionWidth * actionElement.getWidthPercent() / 100.0;
            BigDecimal bigDecimal = new BigDecimal(height);
            bigDecimal.setScale(2, BigDecimal.ROUND_CEILING);

            BKUtilLogger.showDebugLog("bk_test", "section height:" + bigDecimal + " section element type:" + actionElement.getType() + " section width: " + width);
            // Both dimensions are cut to whole pixels by the int casts, so 60.9 becomes 60.
            sectionElementParams =
                    new LinearLayout.LayoutParams((int) width, (int) bigDecimal.floatValue());

            // Margin values are truncated to int and used as percentages: left and right of the
            // section width, top and bottom of the section height.
            float leftMargin = percentOf((int) actionElement.getLeftMargin(), sectionWidth);
            float rightMargin = percentOf((int) actionElement.getRightMargin(), sectionWidth);
            float topMargin = percentOf((int) actionElement.getTopMargin(), sectionHeight);
            float bottomMargin = percentOf((int) actionElement.getBottomMargin(), sectionHeight);
            InAppMessageContent content = messageData.getContent();

            // Image sizing: layout 8 fills the row. Otherwise a slot taller than it is wide
            // becomes a square with the width as its side, and a wider slot becomes a square with
            // the height as its side. Layouts 7 and 9 instead keep the rectangle. Example: 540 by
            // 60 in layout 1 gives a 60 by 60 image.
            if (actionElement.getType() == 1) {
                AppCompatImageView imageView = new AppCompatImageView(getContext());

                if (layoutType == 8) {
                    // params.height is MATCH_PARENT from the row's own params, so the image fills
                    // the row in both directions.
                    sectionElementParams =
                            new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, params.height);

                } else if (height > width) {
                    sectionElementParams = new LinearLayout.LayoutParams((int) width, (int) width);
                } else if (layoutType != 7 && layoutType != 9) {
                    sectionElementParams = new LinearLayout.LayoutParams((int) height, (int) height);
                }
                BKUtilLogger.devD("sectionElementParams :" + sectionElementParams.width + ", height : " + sectionElementParams.height);
                imageView.setLayoutParams(sectionElementParams);

                // The path is the asset directory plus the element's image name. FIT_XY stretches
                // the image to the chosen size without keeping its aspect ratio.
                String imageUrl = content.getAssetPath();
                imageUrl = imageUrl + File.separator + actionElement.getImageName();

                loadImage(getContext(), "file://" + imageUrl, imageView, false);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                sectionView.addView(imageView);

            } else if (actionElement.getType() == 3) {

                // Description text sits in a ScrollView so long text can scroll, and
                // ScrollAnimator.animate is started on it toward the bottom.
                ScrollView scrollView = new ScrollView(getContext());
                RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                scrollLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                scrollView.setLayoutParams(scrollLayoutParams);

                TextView txt = new TextView(getContext());
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                txt.setLayoutParams(sectionElementParams);
                sectionElementParams.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
                // The margins are also applied as padding, which keeps the text inset once the
                // sized params are replaced below.
                txt.setPadding((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);

                // An invalid color leaves the TextView's default color and only logs an error.
                if (HexColorValidator.isValid(actionElement.getTextColor())) {
                    txt.setTextColor(Color.parseColor(actionElement.getTextColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageStyler.getTextSize(actionElement.getFontSize(), getContext()));

                // Descriptions go through ViewUtils.setFormattedText, while titles use plain
                // setText.
                ViewUtils.setFormattedText(txt, getElementText(actionElement, content));

                InAppMessageStyler.applyFontStyle(actionElement.getFontStyle(), txt);
                InAppMessageStyler.applyTextStyle(actionElement.getTextStyle(), txt, getElementText(actionElement, content));

                // These params replace the sized ones set above, so the text spans the scroll
                // view's width and wraps its height.
                txt.setLayoutParams(textLayoutParams);

                scrollView.addView(txt);
                sectionView.addView(scrollView);
                ScrollAnimator.animate(scrollView, Position.Side.BOTTOM, 1000);
            } else if (actionElement.getType() == 2) {
                // Title: one TextView sized to the element with its margins, ellipsized at the end
                // when the text overflows.
                final TextView txt = new TextView(getContext());
                txt.setLayoutParams(sectionElementParams);
                sectionElementParams.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);

                if (HexColorValidator.isValid(actionElement.getTextColor())) {
                    txt.setTextColor(Color.parseColor(actionElement.getTextColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageStyler.getTextSize(actionElement.getFontSize(), getContext()));

                txt.setText(getElementText(actionElement, content));
                txt.setEllipsize(TextUtils.TruncateAt.END);
                sectionView.addView(txt);

                InAppMessageStyler.applyTextStyle(actionElement.getTextStyle(), txt, getElementText(actionElement, content));
                InAppMessageStyler.applyFontStyle(actionElement.getFontStyle(), txt);

            } else if (actionElement.getType() == 4) {

                final Button button = new Button(getContext());
                button.setLayoutParams(sectionElementParams);
                // Stored during construction, before buildContentView sizes the background view
                // with it.
                this.buttonHeight = (int) height;
                sectionElementParams.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);

                if (HexColorValidator.isValid(actionElement.getTextColor())) {
                    button.setTextColor(Color.parseColor(actionElement.getTextColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageStyler.getTextSize(actionElement.getFontSize(), getContext()));
                button.setText(getElementText(actionElement, content));
                button.setEllipsize(TextUtils.TruncateAt.END);
                // Single line with end ellipsis, so a long label is cut instead of wrapping out of
                // its fixed height.
                button.setSingleLine(true);
                button.setHorizontallyScrolling(false);
                InAppMessageStyler.applyTextStyle(actionElement.getTextStyle(), button, getElementText(actionElement, content));
                String bgColorHexCode = actionElement.getBackgroundColor();

                if (HexColorValidator.isValid(bgColorHexCode)) {
                    // handling gradients
                    if (actionElement.getGradientFlag() == 1) {
                        int[] colors = new int[]{Color.parseColor(bgColorHexCode), InAppMessageStyler.getGradientColor(bgColorHexCode)};
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        float cornerRadius = 0;
                        gd.setCornerRadius(cornerRadius);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            button.setBackground(gd);
                        } else {
                            button.setBackgroundDrawable(gd);
                        }
                    } else {
                        button.setBackgroundColor(Color.parseColor(bgColorHexCode));
                    }

                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }

                button.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The response JSON is captured before performAction because
                                // handleAction forwards lastActionJson to the action. For every
                                // action except share, surveyActivity is then notified.
                                lastActionJson = InAppMessageStyler.buildResponseJson(contentView, messageData, buttonHeight);
                                performAction(actionElement, button);
                                if (actionElement.getActionType() != InAppMessageActions.ACTION_SHARE){
                                    surveyActivity.onActionPerformed();
                                } else {
                                    BKUtilLogger.showInfoLog("bk_test","Action type share");
                                }

                            }
                        }
                );
                // In landscape all padding is cleared, leaving the full button height for the
                // label.
                if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                    button.setPadding(0, 0, 0, 0);
                }
                sectionView.addView(button);
            }
        }

        return sectionView;
    }

    /**
     * Hands the element to ActionHandler with the button's context and the lastActionJson the
     * click listener has just set.
     */
    protected void performAction(SectionElement actionElement, Button button) {
        actionHandler.handleAction(actionElement, button.getContext(), messageData, surveyActivity, lastActionJson);
    }

    /**
     * Header image for layout 4: a square of ImageSize.getSize, centered horizontally at the top
     * of its container. The path comes from imageFileName, which getImageUrls set earlier.
     */
    private View buildImageView(List<String> imageUrls, boolean isImageCircleShape) {

        String url = messageData.getContent().getAssetPath();
        url = url + File.separator + imageFileName;
        final AppCompatImageView imageView = new AppCompatImageView(getContext());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ImageSize.getSize(getContext()), ImageSize.getSize(getContext()));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);
        loadImage(getContext(), "file://" + url, imageView, isImageCircleShape);
        return imageView;

    }

    /**
     * The arithmetic runs in int before widening, so the fraction is dropped: 15% of 333 is 4995 /
     * 100 = 49, not 49.95.
     */
    private float percentOf(int percentage, int value) {
        return percentage * value / 100;
    }

    /**
     * Sorts sections by order, then scans every element. Each type-1 element overwrites
     * imageFileName, so the last one wins, and each type-4 element increments buttonCount. Returns
     * two URIs, the background image followed by that image.
     */
    private List<String> getImageUrls() {

        List<String> imageUrls = new ArrayList<>();
        // The background URI is added even when the background image name is empty.
        imageUrls.add("file://" + messageData.getContent().getAssetPath() + File.separator + messageData.getContent().getBackgroundImage());
        ArrayList<Section> sectionArrayList = messageData.getContent().getSections();

        Collections.sort(sectionArrayList,
                new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compare((Section) first, (Section) second);
                    }

                    public int compare(Section first, Section second) {
                        int result;
                        if (first.getOrder() == second.getOrder()) {
                            result = 0;
                        } else {
                            if (first.getOrder() > second.getOrder()) {
                                result = 1;
                            } else {
                                result = -1;
                            }
                        }
                        return result;
                    }
                }
        );

        for (int s = 0; s < sectionArrayList.size(); s++) {
            Section sectionObj = sectionArrayList.get(s);
            ArrayList<SectionElement> sectionElements = sectionObj.getElements();

            for (int x = 0; x < sectionElements.size(); x++) {
                if (sectionObj.getElements().get(x).getType() == 1) {
                    {
                        imageFileName = sectionObj.getElements().get(x).getImageName();
                    }
                }

                if (sectionObj.getElements().get(x).getType() == 4) {
                    buttonCount++;
                }
            }
        }
        // When no type-1 element exists, imageFileName is still empty, so the URI ends at the
        // separator.
        imageUrls.add("file://" + messageData.getContent().getAssetPath()+ File.separator + imageFileName);
        return imageUrls;
    }
}
