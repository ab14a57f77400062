/*
 * Shows a horizontal strip of lane icons for the navigation map. setLaneInfo rebuilds one
 * ImageView child for each MapLaneInfo. It gives each child a positional background and gets its
 * arrow drawable from iconFor, which uses the lane's backType and selectType. The addView override
 * drops any child that is not an ImageView, and setLaneInfo relies on this when it casts earlier
 * children back to ImageView. setPos and setImagePos set the strip's padding from the screen
 * orientation, in units of 10dp.
 */
package com.evleria.base.map.panels;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.navi.pub.MapLaneInfo;

public class LaneInfoView extends LinearLayout {

    /**
     * Only this constructor applies setPos. The attribute-set constructors keep whatever padding
     * the layout gives until setPos or setImagePos is called.
     */
    public LaneInfoView(Context context) {
        super(context);
        setPos();
    }

    public LaneInfoView(Context context, AttributeSet p) {
        super(context, p);
    }

    public LaneInfoView(Context context, AttributeSet p, int d) {
        super(context, p, d);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams p) {
        // Every public ViewGroup addView overload funnels into this one, so setLaneInfo's own
        // images pass through this filter too. Any other view type is silently discarded.
        if (view instanceof ImageView)
            super.addView(view, index, p);
    }

    public void setPos() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // des is 10dp in pixels, and the multipliers below are counts of 10dp. At density 2.0, des
        // is 20, so landscape padding becomes 100px left and 40px top.
        float des = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        int height;
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setPadding((int) (des * 5), (int) (des * 2), 0, 0);
        else {
            // In portrait the top padding clears the header background's intrinsic height plus
            // 60dp. For example, a 120px header at density 2.0 gives 120 + 120 = 240px.
            height = res.getDrawable(R.drawable.ui_panel_head_bg_horizontal)
                    .getIntrinsicHeight();
            setPadding(0, (int) (des * 6 + height ), 0, 0);//高度
        }
    }

    /**
     * Uses the same rule as setPos, except that portrait mode also adds the caller's height below
     * the header. In landscape the height argument has no effect.
     */
    public void setImagePos(int height){
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float des = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        Log.e("jdoe","我 = "+height);
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setPadding((int) (des * 5), (int) (des * 2), 0, 0);
        else {
            int headHeight = res.getDrawable(R.drawable.ui_panel_head_bg_horizontal)
                    .getIntrinsicHeight();
            setPadding(0, (int) (des * 6 + headHeight + height), 0, 0);//高度
        }
    }

    public void setLaneInfo(MapLaneInfo lanes[]) {
        // A null array only hides the strip and leaves the previous lane images attached. An empty
        // array clears the children but still makes the strip visible.
        if (lanes == null)
            setVisibility(View.GONE);
        else {
            removeAllViews();
            for (int i = 0; i < lanes.length; i++) {
                ImageView image = new ImageView(this.getContext());

                // Backgrounds are fixed up as lanes are appended. The first lane gets the middle
                // background, or the single-lane one if it is alone. The second lane turns lane 0
                // into the left end and takes the right end itself. Each later lane turns the
                // previous right end into a middle piece. Three lanes therefore end as left,
                // middle, right.
                if (i == 0) {
                    if(lanes.length == 1)
                    	image.setBackgroundResource(R.drawable.navi_lane_middle_bg_onlone);
                    else
                    	image.setBackgroundResource(R.drawable.navi_lane_middle_bg);
                } else if (i == 1) {
                    ((ImageView) this.getChildAt(0)).setBackgroundResource(R.drawable.navi_lane_left_bg);
                    image.setBackgroundResource(R.drawable.navi_lane_right_bg);
                } else {
                    ((ImageView) this.getChildAt(i - 1)).setBackgroundResource(R.drawable.navi_lane_middle_bg);
                    image.setBackgroundResource(R.drawable.navi_lane_right_bg);
                }

                image.setImageResource(iconFor(lanes[i]));
                // Weight 1 on every image splits any leftover width equally among the lanes.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

                addView(image, lp);
            }

            setVisibility(View.VISIBLE);
        }
    }

    /**
     * backType picks the base arrow icon. A selectType equal to one of that icon's arrows picks
     * the lit variant, and any other selectType keeps the unlit base. A backType with no case
     * returns the error icon. Example: backType 2 with selectType 1 returns
     * navi_lane_ahead_and_left_lighted_left_icon, while selectType 3 leaves
     * navi_lane_ahead_and_left_icon.
     */
    private int iconFor(MapLaneInfo lane) {
        int icon = R.drawable.navi_lane_error_icon;
        switch (lane.backType) {
            case 0: {
                icon = R.drawable.navi_lane_ahead_icon;
                if (lane.selectType == 0)
                    icon = R.drawable.navi_lane_ahead_lighted_icon;
            }
            break;
            case 3: {
                icon = R.drawable.navi_lane_right_icon;
                if (lane.selectType == 3)
                    icon = R.drawable.navi_lane_right_lighted_icon;
            }
            break;
            case 1: {
                icon = R.drawable.navi_lane_left_icon;
                if (lane.selectType == 1)
                    icon = R.drawable.navi_lane_left_lighted_icon;
            }
            break;
            case 2: {
                icon = R.drawable.navi_lane_ahead_and_left_icon;
                if (lane.selectType == 0) {
                	icon = R.drawable.navi_lane_ahead_and_left_lighted_ahead_icon;
                } else if (lane.selectType == 1) {
                	icon = R.drawable.navi_lane_ahead_and_left_lighted_left_icon;
                }
            }
            break;
            case 4: {
                icon = R.drawable.navi_lane_ahead_and_right_icon;
                if (lane.selectType == 0) {
                	icon = R.drawable.navi_lane_ahead_and_right_lighted_ahead_icon;
                } else if (lane.selectType == 3) {
                	icon = R.drawable.navi_lane_ahead_and_right_lighted_right_icon;
                }
            }
            break;
            case 6: {
                icon = R.drawable.navi_lane_left_and_right_icon;
                if (lane.selectType == 1) {
                	icon = R.drawable.navi_lane_left_and_right_lighted_left_icon;
                } else if (lane.selectType == 3) {
                	icon = R.drawable.navi_lane_left_and_right_lighted_right_icon;
                }
            }
            break;
            case 7: {
                icon = R.drawable.navi_lane_ahead_and_left_and_right_icon;
                if (lane.selectType == 0) {
                	icon = R.drawable.navi_lane_ahead_and_left_and_right_lighted_ahead_icon;
                } else if (lane.selectType == 1) {
                	icon = R.drawable.navi_lane_ahead_and_left_and_right_lighted_left_icon;
                } else if (lane.selectType == 3) {
                	icon = R.drawable.navi_lane_ahead_and_left_and_right_lighted_right_icon;
                }
            }
            break;
            // The lit selectType values 5 and 8 used here are the same values that cases 5 and 8
            // use for their own lit icons.
            case 9: {
                icon = R.drawable.navi_lane_ahead_and_left_u_turn_icon;
                if (lane.selectType == 0) {
                	icon = R.drawable.navi_lane_ahead_and_left_u_turn_lighted_ahead_icon;
                }else if( lane.selectType == 5){
                	icon = R.drawable.navi_lane_ahead_and_left_u_turn_lighted_lut_icon;
                }
            }
            break;
            case 10: {
                icon = R.drawable.navi_lane_ahead_and_right_u_turn_icon;
                if (lane.selectType == 0) {
                	icon = R.drawable.navi_lane_ahead_and_right_u_turn_lighted_ahead_icon;
                } else if (lane.selectType == 8) {
                	icon = R.drawable.navi_lane_ahead_and_right_u_turn_lighted_rut_icon;
                }
            }
            break;
            case 5: {
                icon = R.drawable.navi_lane_left_u_turn_icon;
                if (lane.selectType == 5)
                    icon = R.drawable.navi_lane_left_u_turn_lighted_icon;
            }
            break;
            case 8: {
                icon = R.drawable.navi_lane_right_u_turn_icon;
                if (lane.selectType == 8)
                    icon = R.drawable.navi_lane_right_u_turn_lighted_icon;
            }
            break;
            case 11: {
                icon = R.drawable.navi_lane_left_and_left_u_turn_icon;
                if (lane.selectType == 1)
                    icon = R.drawable.navi_lane_left_and_left_u_turn_lighted_left_icon;
                else if (lane.selectType == 5)
                    icon = R.drawable.navi_lane_left_and_left_u_turn_lighted_lut_icon;
            }
            break;
            case 12: {
                icon = R.drawable.navi_lane_right_and_right_u_turn_icon;
                if (lane.selectType == 3)
                    icon = R.drawable.navi_lane_right_and_right_u_turn_lighted_right_icon;
                else if (lane.selectType == 8)
                    icon = R.drawable.navi_lane_right_and_right_u_turn_lighted_rut_icon;
            }
            break;
            case 14: {
                icon = R.drawable.navi_lane_left_in_left_and_left_u_turn_icon;
                if (lane.selectType == 1)
                    icon = R.drawable.navi_lane_left_in_left_and_left_u_turn_lighted_left_icon;
                else if (lane.selectType == 5)
                    icon = R.drawable.navi_lane_left_in_left_and_left_u_turn_lighted_lut_icon;
            }
            break;
            case 13: {
                icon = R.drawable.navi_lane_left_in_ahead_icon;
                if (lane.selectType == 0)
                    icon = R.drawable.navi_lane_left_in_ahead_lighted_icon;
            }
            break;
        }

        return icon;
    }
}
