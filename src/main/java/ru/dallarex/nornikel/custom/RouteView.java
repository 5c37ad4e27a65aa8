/*
 * Renders an approval route: each Stage becomes an inflated row with its name, a status colour and
 * one child row per Party, appended to this LinearLayout. Once a stage's party list has been laid
 * out, its height is handed to that stage's AnimationCollapseUtils. Stages with maxSizeUsers or
 * more parties then start collapsed behind a summary text. Tapping that text, the deploy icon or,
 * for larger stages, the title toggles the list with animation. Party rows open a user popup from
 * the name and, for rejected parties, a reject-comment dialog built from the party and its stage.
 */
package ru.dallarex.nornikel.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.custom.dialogs.CommentRejectDialog;
import ru.dallarex.nornikel.db.models.CommentReject;
import ru.dallarex.nornikel.db.models.Party;
import ru.dallarex.nornikel.db.models.Stage;
import ru.dallarex.nornikel.db.models.User;
import ru.dallarex.nornikel.utils.AnimationCollapseUtils;
import ru.dallarex.nornikel.utils.Utils;

public class RouteView extends LinearLayout {

    /**
     * Threshold for collapsing: a stage's list starts hidden when its party count is not below it,
     * and its title becomes a toggle only when the count exceeds it.
     */
    private int maxSizeUsers = 3;

    public RouteView(Context context) {
        super(context);
    }

    public RouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RouteView(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Status 0 is blue with a purple line, 1 green and 2 grey; any other value leaves the layout's
     * default image and line.
     */
    private void fillColorRoute(Stage stage, LinearLayout route) {
        if (stage.status == 0) {
            ((ImageView) route.findViewById(R.id.route_img)).setImageResource(R.drawable.round_blue);
            route.findViewById(R.id.route_line).setBackgroundResource(R.color.color_purple_main);
        } else if (stage.status == 1) {
            ((ImageView) route.findViewById(R.id.route_img)).setImageResource(R.drawable.round_green);
            route.findViewById(R.id.route_line).setBackgroundResource(R.color.apple_green);
        } else if (stage.status == 2) {
            ((ImageView) route.findViewById(R.id.route_img)).setImageResource(R.drawable.round_grey);
            route.findViewById(R.id.route_line).setBackgroundResource(R.color.dark_gray);
        }
    }

    /**
     * Adds one inflated row per party to userRoute; rows are inflated without a parent, so root
     * layout parameters from the item layout are not applied.
     */
    private void fillUsersRoute(LinearLayout userRoute, final Stage stage) {
        int routeId;
        if (Utils.isTablet()) {
            routeId = R.layout.route_list_item_tablet;
        } else {
            routeId = R.layout.route_list_item;
        }
        for (final Party party : stage.parties) {
            // A User holding only the party's id and name, used for the popup and as the fallback
            // in showReject.
            final User user = new User(party.userId, party.userName);
            LinearLayout contentContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(routeId, null);
            TextView txt = (TextView) contentContainer.findViewById(R.id.route_txt);
            txt.setText(party.userName);

            final TextView stageDate = (TextView) contentContainer.findViewById(R.id.stage_date);
            // Date and time are shown together, joined by a space; a date that Utils.isNullDate
            // rejects hides the field and frees its space.
            if (!Utils.isNullDate(party.stageDate)) {
                String sDate = Utils.dateToString(party.stageDate)+" "+Utils.timeToString(party.stageDate);
                stageDate.setText(sDate);
                stageDate.setVisibility(VISIBLE);
            } else {
                stageDate.setVisibility(GONE);
            }

            ImageView img = (ImageView) contentContainer.findViewById(R.id.route_img);
            ImageView invisible_route_img = (ImageView) contentContainer.findViewById(R.id.invisible_route_img);
            // The visible icon is reset to shown and the spare icon to INVISIBLE so it reserves
            // width; the status branches below override this.
            img.setVisibility(VISIBLE);
            invisible_route_img.setVisibility(INVISIBLE);
            ImageView imgRejectComment = (ImageView) contentContainer.findViewById(R.id.img_reject_comment);
            View space = contentContainer.findViewById(R.id.space_for_delegate);
            // STATUS_ZERO removes both icons; rejected parties also reveal the comment icon, and
            // delegates get the delegate icon on both images, the delegate text colour and an
            // extra spacer.
            if (party.status == Party.STATUS_ZERO){
                img.setVisibility(GONE);
                invisible_route_img.setVisibility(GONE);
            }
            else if (party.status == Party.STATUS_DONE)
                img.setImageResource(R.drawable.check);
            else if (party.status == Party.STATUS_APPROVED)
                img.setImageResource(R.drawable.check_1);
            else if (party.status == Party.STATUS_REJECTED) {
                img.setImageResource(R.drawable.check_red);
                imgRejectComment.setVisibility(VISIBLE);
            } else if (party.status == Party.STATUS_DELEGATE) {
                img.setImageResource(Utils.isTablet() ? R.drawable.but_delegate_tablet : R.drawable.but_delegate_phone);
                invisible_route_img.setImageResource(Utils.isTablet() ? R.drawable.but_delegate_tablet : R.drawable.but_delegate_phone);
                txt.setTextColor(getContext().getResources().getColor(R.color.delegate));
                space.setVisibility(VISIBLE);
            }

            txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showUserInfoPopup(view, user);
                }
            });
            // The listener is set on every row, but this method makes the comment icon visible
            // only for STATUS_REJECTED.
            imgRejectComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReject(party.id, stage.documentId, user, party.comment, party.stageDate);
                }
            });
            userRoute.addView(contentContainer);
        }
    }

    /**
     * Toggles one stage's party list: a hidden summary means the list is open, so it collapses;
     * otherwise the summary is hidden and the list shown and expanded.
     */
    private void hideText(TextView hideText, AnimationCollapseUtils animationCollapseUtils, LinearLayout users) {
        if (hideText.getVisibility() == GONE) {
            animationCollapseUtils.collapse(users, hideText);
        } else {
            hideText.setVisibility(GONE);
            users.setVisibility(VISIBLE);
            animationCollapseUtils.expand(users);
        }
    }

    private void afterDrawList(TextView hideText, Stage stage, AnimationCollapseUtils animationCollapseUtils, View deployImage, LinearLayout users) {
        // Records the list's laid-out height before it may be set GONE, so later expand and
        // collapse calls have that height to animate with.
        animationCollapseUtils.setHeight(users.getHeight());
        // With the default threshold of 3, a sizeParties() of 2 keeps the list open with no
        // summary or deploy icon, while 3 or more start collapsed behind the summary.
        Boolean isExpand = stage.sizeParties() < maxSizeUsers;
        if (isExpand) {
            hideText.setVisibility(GONE);
            deployImage.setVisibility(GONE);
            users.setVisibility(VISIBLE);
        } else {
            hideText.setVisibility(VISIBLE);
            hideText.setText(getRouteHideText(stage));
            users.setVisibility(GONE);
        }
    }

    /**
     * Builds the collapsed summary: the current user, if listed under a non-delegate status, is
     * taken out of the count, and the count then picks one of four strings split at 5 and fills
     * its placeholder.
     */
    private String getRouteHideText(Stage stage) {
        List<Party> partyList = stage.parties;
        Boolean containsCurrentUser = false;
        long currentUserId = App.getPrefs().getUserId();
        for(Party party : partyList) {
            // A delegate entry for the current user does not stop the search, so a later
            // non-delegate entry for the same user still counts.
            if (party.userId == currentUserId) {
                if (party.status != Party.STATUS_DELEGATE) {
                    containsCurrentUser = true;
                    break;
                }
            }
        }
        // Example: sizeParties() of 6 with the current user as a non-delegate party gives 5 and
        // route_hide2; 4 without the current user gives route_hide3 with 4.
        int sizeUsers = stage.sizeParties();
        if (containsCurrentUser) --sizeUsers;
        int res;
        if (containsCurrentUser) {
            if (sizeUsers < 5 ) {
                res = R.string.route_hide1;
            } else {
                res = R.string.route_hide2;
            }
        } else {
            if (sizeUsers < 5 ) {
                res = R.string.route_hide3;
            }else {
                res = R.string.route_hide4;
            }
        }
        return getResources().getString(res, sizeUsers);
    }

    /**
     * Appends one row per stage on each call without removing earlier rows; a null list adds
     * nothing.
     */
    public void inflate(List<Stage> stages) {
        if (stages == null) {
            return;
        }
        for (final Stage stage : stages) {
            final LinearLayout route;
            if (Utils.isTablet()) {
                route = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.route_item_tablet, null);
            } else {
                route = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.route_item, null);
            }
            TextView cmn = (TextView) route.findViewById(R.id.route_txt);
            cmn.setText(stage.name);

            fillColorRoute(stage, route);

            final TextView hideText =  (TextView) route.findViewById(R.id.route_hide_text);
            final View deployImage = route.findViewById(R.id.route_deploy);
            final LinearLayout users = (LinearLayout) route.findViewById(R.id.route_lst);

            fillUsersRoute(users, stage);

            final AnimationCollapseUtils animationCollapseUtils = new AnimationCollapseUtils();
            // Runs on the first global layout after the list is filled, when users has a measured
            // height, and removes itself so the height is captured once per stage.
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    afterDrawList(hideText, stage, animationCollapseUtils, deployImage, users);
                    users.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            };
            users.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

            hideText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideText(hideText, animationCollapseUtils, users);
                }
            });
            deployImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideText(hideText, animationCollapseUtils, users);
                }
            });

            // Uses parties.size(), so with the default 3 only stages of four or more parties get a
            // clickable title.
            if (stage.parties.size() > maxSizeUsers) {
                route.findViewById(R.id.route_txt).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideText(hideText, animationCollapseUtils, users);
                    }
                });
            }
            addView(route);
        }
    }

    /**
     * Looks the user up by id through the data manager and falls back to the id-and-name User when
     * that returns null; the CommentReject carries the party id, the stage's document id, the
     * comment and the party's stage date.
     */
    private void showReject(String id, long documentId, User user, String comment, Date date) {
        User fullUser = App.getDataManager().getUserById(user.id);
        if(fullUser == null) {
            fullUser = user;
        }

        CommentReject comm = new CommentReject();
        comm.partyId = id;
        comm.user = fullUser;
        comm.comment = comment;
        comm.executed = date;
        comm.documentId = documentId;
        CommentRejectDialog.showDialog(comm);
    }
}
