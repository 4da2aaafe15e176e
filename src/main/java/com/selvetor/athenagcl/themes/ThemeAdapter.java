/*
 * Backs a theme picker list, drawing each THEME as a small preview made of two sample keys, a
 * display strip and a keypad area. Each row's child views are looked up once and cached in a
 * ViewHolder stored in the row's tag, so a recycled row skips findViewById. On every call, getView
 * restyles each previewed element for the row's theme, because a recycled row still carries the
 * previous theme's colours, shadows and spacing. Spacing is given in dp and converted to pixels
 * with the screen density cached in the holder.
 */
package com.selvetor.athenagcl.themes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvetor.athenagcl.R;

public class ThemeAdapter extends ArrayAdapter<THEME> {
    float textSize = 22;

    public static ThemeAdapter create(Context context) {
        // Uses THEME.ALL(), so list positions follow that array's order, not the enum declaration
        // order.
        return new ThemeAdapter(context, THEME.ALL());
    }

    public ThemeAdapter(Context context, THEME[] objects) {
        // The layout resource passed to the base class is 0 because getView inflates and fills
        // every row itself.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder built once.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_theme_selector, null);

            holder = new ViewHolder();
            holder.key[0] = (TextView) convertView.findViewById(R.id.text_theme_preview_1);
            holder.key[1] = (TextView) convertView.findViewById(R.id.text_theme_preview_2);
            holder.themeSepVertical = convertView.findViewById(R.id.view_theme_preview_sep_vertical_1);
            holder.themeBase = (LinearLayout) convertView.findViewById(R.id.layout_theme_preview);
            // Density converts dp values to pixels in setKeySpace; it is read here so later
            // restyling needs no resource lookup.
            holder.density = getContext().getResources().getDisplayMetrics().density;
            holder.display = convertView.findViewById(R.id.layout_theme_display);
            holder.displayText = (TextView) convertView.findViewById(R.id.text_theme_display);
            holder.keypad = (LinearLayout) convertView.findViewById(R.id.layout_theme_keypad);

            // The holder rides on the row view, so the else branch recovers it when the row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        THEME theme = getItem(position);
        // Every case sets the same properties: key background, text colour and shadow, base
        // background, display background and text, keypad background, and key spacing. A setter
        // left out of one case would let that property keep whatever a recycled row last showed.
        // All twelve constants have a case, so there is no default branch.
        switch (theme) {
            case BLACK_WITH_BLUE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_black_blue);
                    t.setTextColor(0xff33b5e5);
                    // A shadow radius of 0 removes any shadow left on a recycled row, such as the
                    // one BLACK_WITH_WHITE adds.
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(0xff111111);

                // Resource 0 clears the display background, which ORANGE, WHITE_GREEN, WHITE_HOLO
                // and ANALOG set.
                holder.display.setBackgroundResource(0);
                holder.displayText.setTextColor(0xff33b5e5);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                holder.keypad.setBackgroundResource(0);
                // 1 dp becomes the separator width and the keypad padding; at density 2.0 both are
                // 2 px.
                holder.setKeySpace(1);
                break;

            case BLACK_WITH_WHITE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_black_white);
                    t.setTextColor(0xffaaaaaa);
                    // The only case that gives the keys a shadow: radius 5, offset 2 px downward,
                    // in black.
                    t.setShadowLayer(5, 0, 2, Color.BLACK);
                }
                // Unlike most cases, this one sets a drawable rather than a colour on the base.
                // Either call replaces whatever background the base had before.
                holder.themeBase.setBackgroundResource(R.drawable.main_bg_dark);

                holder.display.setBackgroundResource(0);
                holder.displayText.setTextColor(0xff999999);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(0);
                break;

            case WHITE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_white);
                    t.setTextColor(0xff222222);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundResource(R.drawable.display_bg_light);

                holder.display.setBackgroundResource(0);
                holder.displayText.setTextColor(0xffeeeeee);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(0);
                break;

            case WHITE_WITH_BLUE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_blue);
                    t.setTextColor(0xffeeeeee);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(Color.WHITE);

                holder.display.setBackgroundResource(0);
                holder.displayText.setTextColor(0xff007aff);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                holder.keypad.setBackgroundColor(0xff007aff);
                // With 7 dp of padding, the keypad's blue background shows as a wide frame around
                // the keys.
                holder.setKeySpace(7);
                break;

            case WHITE_GREEN:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_white);
                    t.setTextColor(0xff009f95);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(Color.WHITE);

                holder.display.setBackgroundResource(R.drawable.display_bg_white_green);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(Color.WHITE);

                // The keypad gets a solid black colour here, while most other cases clear the
                // keypad background with resource 0.
                holder.keypad.setBackgroundColor(Color.BLACK);
                holder.setKeySpace(0);
                break;

            case DARK_BLUE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_op_dark_blue);
                    t.setTextColor(0xffeeeeee);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(0xff1d2126);

                holder.display.setBackgroundResource(0);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(0xff009f95);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(1);
                break;

            case ORANGE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_orange);
                    t.setTextColor(0xffeeeeee);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(0xff222222);

                holder.display.setBackgroundResource(R.drawable.display_bg_orange);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(Color.WHITE);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(1);
                break;

            case GOLD:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_black_gold);
                    t.setTextColor(0xfffefb00);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(Color.BLACK);

                holder.display.setBackgroundResource(0);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(0xfffefe00);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(1);
                break;

            case PINK_RED:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_op_pinkred);
                    t.setTextColor(0xffeeeeee);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(Color.BLACK);

                holder.display.setBackgroundResource(0);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(0xffff316b);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(1);
                break;

            case TRON_BLUE:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_tron_blue);
                    t.setTextColor(0xff33b5e5);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(0xff111111);
                holder.display.setBackgroundResource(0);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(0xff33b5e5);

                holder.keypad.setBackgroundResource(0);
                // A wider 6 dp gap than the other dark themes, which use 1 dp.
                holder.setKeySpace(6);
                break;

            case WHITE_HOLO:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_white);
                    t.setTextColor(0xff222222);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(0xffcccccc);

                holder.display.setBackgroundResource(R.drawable.display_bg_light_holo);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(0xff222222);

                holder.keypad.setBackgroundResource(0);
                holder.setKeySpace(1);
                break;

            case ANALOG:
                for (TextView t : holder.key) {
                    t.setBackgroundResource(R.drawable.key_bg_number_analog);
                    t.setTextColor(0xff222222);
                    t.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                }
                holder.themeBase.setBackgroundColor(0xff333333);

                holder.display.setBackgroundResource(R.drawable.display_bg_analog);
                holder.displayText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                holder.displayText.setTextColor(0xff222222);

                holder.keypad.setBackgroundResource(R.drawable.keypad_bg_analog);
                // Uses the same 7 dp spacing as WHITE_WITH_BLUE, so the analog keypad drawable
                // shows around the keys.
                holder.setKeySpace(7);
                break;
        }

        return convertView;
    }

    /**
     * Caches one row's child views and the density so that restyling a row needs no view lookups.
     */
    private static class ViewHolder {
        /**
         * Two sample keys; each case styles both of them in a loop.
         */
        TextView key[] = new TextView[2];
        LinearLayout themeBase;

        View themeSepVertical;

        LinearLayout keypad;

        View display;
        TextView displayText;

        float density;

        /**
         * Applies one dp value both to the width of the separator between the two keys and to the
         * keypad padding on all four sides.
         */
        void setKeySpace(int space) {
            setViewWidth(themeSepVertical, space);
            setViewPadding(keypad, space);
        }

        void setViewWidth(View v, int width) {
            // Needs layout params already assigned by inflation; the view is a child of the
            // inflated row, so they come from its parent layout.
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // The cast truncates rather than rounds; 7 dp at density 1.5 gives 10.5, stored as 10
            // px.
            lp.width = (int) (width * density);
            // Setting the params again, rather than only changing the field, makes the view
            // request a new layout so the width takes effect.
            v.setLayoutParams(lp);
        }

        void setViewPadding(LinearLayout v, int padding) {
            // Truncates the same way as setViewWidth, so the separator and the padding come out
            // the same pixel size.
            int pad = (int) (padding * density);
            v.setPadding(pad, pad, pad, pad);
        }
    }
}
