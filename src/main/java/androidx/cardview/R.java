package androidx.cardview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        /**
         * Corner radius for CardView.
         *
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         *
         * <p>May also be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         */
        public static final int cardCornerRadius = 0x7f04007b;

        /**
         * Elevation for CardView.
         *
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         *
         * <p>May also be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         */
        public static final int cardElevation = 0x7f04007c;

        /**
         * An attribute reference used to specify the CardView style.
         *
         * <p>May also be a reference to another resource, in the form
         * <code>"@[<i>package</i>:]style/<i>resource_name</i>"</code> or
         * a theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         */
        public static final int cardViewStyle = 0x7f040081;

        /**
         * Inner padding between the edges of the Card and children of the
         *  CardView.
         *
         */
        public static final int contentPadding = 0x7f0400dd;

        /**
         * Bottom inner padding between the edges of the Card and children of the
         *  CardView.
         *
         */
        public static final int contentPaddingBottom = 0x7f0400de;

        /**
         * Previous API versions
         * <code>contentPadding<code> attribute has different behavior between pre-v21 and v21+.
         * <ul>
         * <li>On <b>pre-v21</b> apis, CardView will always add <code>contentPadding</code>
         *  to the content. You cannot change this behavior.
         * <li>On <b>v21+</b>,
         * <code>cardUseCompatPadding</code> attribute to add default padding on prev API versions.
         * </ul>
         * You can still get the same behavior in v21 if you do the following:
         * <ul>
         * <li>Set <code>useCompatPadding</code> to true
         * <li>Set <code>contentPadding</code> to 0dp
         * <li>Manually add content padding dimension
         *  (<code>@dimen/cardview_default_padding</code>).
         * </ul>
         * <pre><code>
         *  &lt;android.support.v7.widget.CardView
         *      card_view:useCompatPadding="true"
         *      card_view:contentPadding="0dp"
         *      android:padding="@dimen/cardview_default_padding"&gt;
         *  &lt;/android.support.v7.widget.CardView&gt;
         * </code></pre>
         *  See also <code>contentPadding</code>
         *  See also <code>contentPaddingLeft</code> etc for finer control
         */
        public static final int contentPaddingLeft = 0x7f0400e0;

        /**
         * See also <code>contentPadding</code>
         * See also <code>contentPaddingLeft</code> etc for finer control
         */
        public static final int contentPaddingRight = 0x7f0400e1;

        /**
         * Top inner padding between the edges of the Card and children of the
         *  CardView.
         *
         */
        public static final int contentPaddingTop = 0x7f0400e3;

        /**
         * Background color for CardView.
         *
         * <p>May be a color value, in the form of <code>"#<i>rgb</i>"</code>,
         * <code>"#<i>argb</i>"</code>, <code>"#<i>rrggbb</i>"</code>, or
         * <code>"#<i>aarrggbb</i>"</code>.
         *
         * <p>May also be a reference to a resource of color type, in the form
         * <code>"@[<i>package</i>:]color/<i>color_name</i>"</code>
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         *
         * <p>May also be a reference to a drawable resource containing a color state list,
         * in the form <code>"@[<i>package</i>:]drawable/<i>resource_name</i>"</code>. The
         * drawable must provide multiple color values, each associated with a different
         * <code>state</code> element.
         *
         * <p>This corresponds to the global attribute resource symbol <code>cardBackgroundColor</code>.</p>
         */
        public static final int cardBackgroundColor = 0x7f04007a;

        /**
         * Sets whether CardView adds padding on API v21 and above to have the same dimensions
         * with older versions.
         * <p>
         * If you set this to false, you version of the CardView will look like older versions but
         *. It will still use elevation on v21 but dimensions will be same as the older versions.
         * You can use this option if size is crucial to you but don't want to loose elevated
         * views on v21.
         * <p>
         * Since this flag affects both padding and the selection of the card background, you
         * cannot create cards with different styles. Instead, you can explicitly set padding
         * and background values for each CardView.
         *
         * Default value is false.
         *
         * <p>May be a boolean value, such as <code>"true"</code> or
         * <code>"false"</code>.
         *
         * <p>May also be a reference to a resource (in the form
         * <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
         * theme attribute (in the form
         * <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
         * containing a value of this type.</p>
         *
         * <p>This may also be a reference to a resource (in the form
         * <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
         * theme attribute (in the form
         * <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
         * containing a value of this type.</p>
         */
        public static final int cardUseCompatPadding = 0x7f040080;

        /**
         * When set to true, CardView adds additional padding to the content area for non-intersecting
         * corners on < API 21.
         *
         * <p>May be a boolean value, such as <code>"true"</code> or
         * <code>"false"</code>.
         *
         * <p>May also be a reference to a resource (in the form
         * <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
         * theme attribute (in the form
         * <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
         * containing a value of this type.</p>
         *
         * <p>When this value is set to true, it works like Material specification. Disabling
         * this value means you'll avoid additional inset set by CardView. If you are using CardView
         * in a <code>ListView</code> which draws a selector, you may want to set this to false if you
         * don't want padding.</p>
         *
         * <p>This may also be a reference to a resource (in the form
         * <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code> or
         * theme attribute (in the form
         * <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>) containing a value of
         * this type.</p>
         */
        public static final int cardPreventCornerOverlap = 0x7f04007f;

        /**
         * Maximum card elevation will limit the elevation set on the cards.
         * <p>
         * CardView draws elevation shadows on platforms older than API 21. Since these shadows
         * change the card padding (hence the card dimensions), it might be beneficial to limit
         * the maximum elevation to make cards more predictable in size.
         * <p>
         * Default value is <code>2/3 of the card corner radius</code> in order to avoid over
         * clipping on smaller cards.
         *
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.</p>
         *
         * <p>This corresponds to the global attribute resource symbol <code>cardMaxElevation</code>.</p>
         */
        public static final int cardMaxElevation = 0x7f04007e;
    }
    public static final class color {
        private color() {}

        public static final int cardview_dark_background = 0x7f06002a;
        public static final int cardview_light_background = 0x7f06002b;
        public static final int cardview_shadow_end_color = 0x7f06002c;
        public static final int cardview_shadow_start_color = 0x7f06002d;
    }
    public static final class dimen {
        private dimen() {}

        /**
         * Default CardView shadowOffset on platforms older than LOLLIPOP.
         */
        public static final int cardview_compat_inset_shadow = 0x7f070050;

        /**
         * See cardElevation definition
         */
        public static final int cardview_default_elevation = 0x7f070051;

        /**
         * Default CardView radius.
         */
        public static final int cardview_default_radius = 0x7f070052;
    }
    public static final class style {
        private style() {}

        public static final int Base_CardView = 0x7f120011;
        /**
         * Default CardView style.
         */
        public static final int CardView = 0x7f1200e6;
        public static final int CardView_Dark = 0x7f1200e7;
        public static final int CardView_Light = 0x7f1200e8;
    }
    public static final class styleable {
        private styleable() {}

        /**
         * Attributes that can be used with a CardView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardBackgroundColor cardBackgroundColor}</code></td><td>Background color for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_cardCornerRadius cardCornerRadius}</code></td><td>Corner radius for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_cardElevation cardElevation}</code></td><td>Elevation for CardView.</td></tr>
         * <tr><td><code>{@link #CardView_cardMaxElevation cardMaxElevation}</code></td><td>Maximum card elevation will limit the elevation set on the cards.</td></tr>
         * <tr><td><code>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</code></td><td>When set to true, CardView adds additional padding to the content area for non-intersecting corners on < API 21.</td></tr>
         * <tr><td><code>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</code></td><td>Sets whether CardView adds padding on API v21 and above to have the same dimensions with older versions.</td></tr>
         * <tr><td><code>{@link #CardView_contentPadding contentPadding}</code></td><td>Inner padding between the edges of the Card and children of the
         *  CardView.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingBottom contentPaddingBottom}</code></td><td>Bottom inner padding between the edges of the Card and children of the
         *  CardView.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingLeft contentPaddingLeft}</code></td><td>Previous API versions
         * <code>contentPadding<code> attribute has different behavior between pre-v21 and v21+.
         * <ul>
         * <li>On <b>pre-v21</b> apis, CardView will always add <code>contentPadding</code>
         *  to the content.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingRight contentPaddingRight}</code></td><td>See also <code>contentPadding</code>
         * See also <code>contentPaddingLeft</code> etc for finer control.</td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingTop contentPaddingTop}</code></td><td>Top inner padding between the edges of the Card and children of the
         *  CardView.</td></tr>
         * </table>
         * @see #CardView_android_minHeight
         * @see #CardView_android_minWidth
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {
            0x0101013f, 0x01010140, 0x7f04007a, 0x7f04007b,
            0x7f04007c, 0x7f04007e, 0x7f04007f, 0x7f040080,
            0x7f0400dd, 0x7f0400de, 0x7f0400e0, 0x7f0400e1,
            0x7f0400e3
        };

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Background color for CardView.
         *
         * <p>May be a color value, in the form of <code>"#<i>rgb</i>"</code>,
         * <code>"#<i>argb</i>"</code>, <code>"#<i>rrggbb</i>"</code>, or
         * <code>"#<i>aarrggbb</i>"</code>.
         *
         * <p>May also be a reference to a resource of color type, in the form
         * <code>"@[<i>package</i>:]color/<i>color_name</i>"</code>
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.
         *
         * <p>May also be a reference to a drawable resource containing a color state list,
         * in the form <code>"@[<i>package</i>:]drawable/<i>resource_name</i>"</code>. The
         * drawable must provide multiple color values, each associated with a different
         * <code>state</code> element.
         *
         * <p>This corresponds to the global attribute resource symbol <code>cardBackgroundColor</code>.</p>
         */
        public static final int CardView_cardBackgroundColor = 2;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Corner radius for CardView.
         *
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.</p>
         */
        public static final int CardView_cardCornerRadius = 3;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Elevation for CardView.
         *
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.</p>
         */
        public static final int CardView_cardElevation = 4;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Maximum card elevation will limit the elevation set on the cards.
         * <p>
         * CardView draws elevation shadows on platforms older than API 21. Since these shadows
         * change the card padding (hence the card dimensions), it might be beneficial to limit
         * the maximum elevation to make cards more predictable in size.
         * <p>
         * Default value is <code>2/3 of the card corner radius</code> in order to avoid over
         * clipping on smaller cards.
         *
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as <code>"14.5sp"</code>.
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         *
         * <p>May also be a dimension resource reference to another resource, in the
         * form <code>"@[<i>package</i>:]dimen/<i>dimenation_name</i></code>"
         * or theme attribute in the form
         * <code>"?[<i>package</i>:][<i>resource_type</i>/]<i>resource_name</i>"</code>.</p>
         *
         * <p>This corresponds to the global attribute resource symbol <code>cardMaxElevation</code>.</p>
         */
        public static final int CardView_cardMaxElevation = 5;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>When set to true, CardView adds additional padding to the content area for non-intersecting
         * corners on < API 21.
         *
         * <p>May be a boolean value, such as <code>"true"</code> or
         * <code>"false"</code>.
         *
         * <p>May also be a reference to a resource (in the form
         * <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
         * theme attribute (in the form
         * <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
         * containing a value of this type.</p>
         *
         * <p>When this value is set to true, it works like Material specification. Disabling
         * this value means you'll avoid additional inset set by CardView. If you are using CardView
         * in a <code>ListView</code> which draws a selector, you may want to set this to false if you
         * don't want padding.</p>
         */
        public static final int CardView_cardPreventCornerOverlap = 6;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Sets whether CardView adds padding on API v21 and above to have the same dimensions
         * with older versions.
         * <p>
         * If you set this to false, you version of the CardView will look like older versions but
         * . It will still use elevation on v21 but dimensions will be same as the older versions.
         * You can use this option if size is crucial to you but don't want to loose elevated
         * views on v21.
         * <p>
         * Since this flag affects both padding and the selection of the card background, you
         * cannot create cards with different styles. Instead, you can explicitly set padding
         * and background values for each CardView.
         *
         * Default value is false.
         *
         * <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         *
         * <p>This may also be a reference to a resource (in the form
         * <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
         * theme attribute (in the form
         * <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
         * containing a value of this type.</p>
         */
        public static final int CardView_cardUseCompatPadding = 7;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Inner padding between the edges of the Card and children of the
         *  CardView.
         */
        public static final int CardView_contentPadding = 8;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Bottom inner padding between the edges of the Card and children of the
         *  CardView.
         */
        public static final int CardView_contentPaddingBottom = 9;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>See also <code>contentPadding</code>
         *  See also <code>contentPaddingLeft</code> etc for finer control.
         */
        public static final int CardView_contentPaddingLeft = 10;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>See also <code>contentPadding</code>
         * See also <code>contentPaddingLeft</code> etc for finer control.
         */
        public static final int CardView_contentPaddingRight = 11;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * <p>Top inner padding between the edges of the Card and children of the
         *  CardView.
         */
        public static final int CardView_contentPaddingTop = 12;
    }
}
