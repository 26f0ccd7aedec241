/*
 * Dialog that lets the user pick a date between 1990-01-01 and now and returns it as a yyyy-MM-dd
 * string. Callers set the listener and an optional starting date through the chaining setters
 * before the views are built. OK reports the date and closes the dialog; Cancel only closes it.
 */
package xyz.alvomex.wuster.fragments;

import android.text.TextUtils;
import android.view.View;

import com.ycuwq.datepicker.date.DatePicker;

import java.util.Calendar;
import java.util.Locale;

import xyz.alvomex.wuster.R;
import xyz.alvomex.wuster.common.DateUtils;

public class DatePickerDialog extends BaseDialogFragment {

    public DatePicker datePicker;
    public OnDateSelectedListener dateListener;
    /**
     * Parsed with DateUtils.toMillis in initViews. A null or empty value leaves the picker at its
     * own default date.
     */
    public String initialDate;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

    @Override
    public String getDialogTag() {
        return "datePicker";
    }

    @Override
    public void initViews() {
        datePicker = (DatePicker) findView(R.id.datePicker);
        datePicker.setMinDate(DateUtils.toMillis("1990-01-01"));
        datePicker.setMaxDate(System.currentTimeMillis());
        if (!TextUtils.isEmpty(initialDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateUtils.toMillis(initialDate));
            // Calendar.MONTH is zero-based, so 1 is added. A March date gives 2 from Calendar, and
            // 3 is passed on.
            datePicker.h(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), false);
        }
        findView(R.id.btnDatePickCancel).setOnClickListener(this::onCancel);
        findView(R.id.btnDatePickOk).setOnClickListener(this::onOk);
    }

    private void onOk(View view) {
        if (dateListener != null) {
            // Each field is zero-padded to a fixed width; for example, year 2021, month 3 and day
            // 5 become "2021-03-05". With no listener set, the dialog closes without reporting
            // anything.
            dateListener.onDateSelected(
                    String.format(Locale.CHINESE, "%04d-%02d-%02d", datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDay())
            );
        }
        dismissDialog();
    }

    private void onCancel(View view) {
        dismissDialog();
    }

    public DatePickerDialog setDateListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
        return this;
    }

    public DatePickerDialog setInitialDate(String initialDate) {
        this.initialDate = initialDate;
        return this;
    }

    public interface OnDateSelectedListener {

        void onDateSelected(String date);
    }
}
