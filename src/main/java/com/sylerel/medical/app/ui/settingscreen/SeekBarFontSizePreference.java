/*
 * The seek bar shows progress from 0 to 20, which maps to sizes from 10 to 30 by adding MIN.
 * setValue keeps the field, the persisted int and the summary in step. Binding rebuilds the bar
 * from value each time the row is shown, and user drags that pass the change listener go back
 * through setValue.
 */
package com.sylerel.medical.app.ui.settingscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.jalnevo.dictionaries.dictionary16.R;
import com.sylerel.medical.app.data.models.StaticData;

/** An int preference set with a seek bar; the summary shows the value. */
public class SeekBarFontSizePreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Progress 0 maps to size 10 and the top progress 20 maps to 30.
     */
    private static final int MIN = 10;
    private static final int MAX = 30;
    private int value = StaticData.DEFAULT_FONT_SIZE;

    public SeekBarFontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_font_size);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, StaticData.DEFAULT_FONT_SIZE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With nothing persisted yet, the current value of 18 is used as the fallback.
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    private void setValue(int newValue) {
        value = newValue;
        persistInt(newValue);
        setSummary(String.valueOf(newValue));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar bar = view.findViewById(R.id.font_size_bar);
        // Detaching while max and progress are set keeps these programmatic changes out of
        // onProgressChanged.
        bar.setOnSeekBarChangeListener(null);
        bar.setMax(MAX - MIN);
        // A size of 18 shows as progress 8.
        bar.setProgress(value - MIN);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags to a new size count, and the change listener may veto them. For example,
        // progress 12 becomes size 22.
        if (fromUser && progress + MIN != value && callChangeListener(progress + MIN)) {
            setValue(progress + MIN);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
