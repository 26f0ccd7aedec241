package xyz.alvomex.wuster.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * 自定义 ListPreference，用于处理 int 类型的选项
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) { //指定 XML 属性中的默认样式和默认样式资源
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IntListPreference(Context context, AttributeSet attrs,
                             int defStyleAttr) { //指定 XML 属性中的默认样式
        super(context, attrs, defStyleAttr);
    }

    public IntListPreference(Context context, AttributeSet attrs) { //用于在 XML 布局中定义 Preference
        super(context, attrs);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    /**
     * 以 int 形式读取已保存的值，并转换为字符串返回
     *
     * @param value 默认值
     * @return 已保存的 int 值的字符串形式
     */
    @Override
    public String getPersistedString(String value) {
        // The value is stored as an int while ListPreference works in strings, so a non-null
        // default must parse as an int.
        int saveValue; //保存 int 类型的值
        if (value != null)
            saveValue = getPersistedInt(Integer.parseInt(value)); //以默认值读取已保存的 int 值
        else { //处理默认值
            // Reading with two different defaults tells whether a value is stored: equal results
            // mean one is, and different results mean none is, which throws without a default.
            if (getPersistedInt(0) == getPersistedInt(1))
                saveValue = getPersistedInt(0);
            else
                throw new IllegalArgumentException("Cannot get an int without a default return value");
        }
        return Integer.toString(saveValue);
    }

    /**
     * 处理保存的值的逻辑
     *
     * @param newValue 选项值
     * @return 将选项值转换为 int 后保存，并返回其结果
     */
    @Override
    public boolean persistString(String newValue) {
        // Every entry value must parse as an int, or NumberFormatException is thrown.
        return persistInt(Integer.parseInt(newValue));
    }

}
