package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ThemeColors {
    /**
     * Falls back to transparent when the attribute resolves to nothing.
     */
    public static int getThemeColor(Context context, int attr) {
        return getThemeColorOr(context, attr, Color.TRANSPARENT);
    }

    public static int getThemeColorOr(Context context, int attr, int defaultColor) {
        int[] attrs = {attr};
        int color = defaultColor;

        // The TypedArray has to be recycled even if getColor throws, hence the finally.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        try {
            color = ta.getColor(
                    0,      // Указываем, что хотим получить значение первого элемента массива attrs, то есть нашу константу
                    color   // Дефолтный цвет на случай, если под указанным атрибутом ничего не окажется
            );
        } finally {
            ta.recycle();
        }
        return color;
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
