package xyz.alvomex.wuster.dialog;

import android.text.TextUtils;
import android.view.View;

import com.ycuwq.datepicker.date.DatePicker;

import app.support.DateUtils;

import java.util.Calendar;
import java.util.Locale;

import xyz.alvomex.wuster.R;

public class DatePickerDialog extends BaseDialogFragment {

    public DatePicker datePicker;
    public OnDateSelectedListener listener;
    public String initialDate;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

    @Override
    public void setupViews() {
        datePicker = findDialogView(R.id.datePicker);
        // Selectable range is from 1990-01-01 up to the current moment.
        datePicker.setMinDate(DateUtils.parseDefaultMillis("1990-01-01"));
        datePicker.setMaxDate(System.currentTimeMillis());
        // A null or empty initialDate leaves the picker at its own default.
        if (!TextUtils.isEmpty(initialDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateUtils.parseDefaultMillis(initialDate));
            // Calendar months are 0-based, while the picker uses 1-based months (onOkClick formats
            // getMonth unchanged), hence the +1.
            datePicker.h(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE), false);
        }
        findDialogView(R.id.btnDatePickCancel).setOnClickListener(this::onCancelClick);
        findDialogView(R.id.btnDatePickOk).setOnClickListener(this::onOkClick);
    }
    private void onCancelClick(View view) {
        Y1();
    }
    private void onOkClick(View view) {
        if (listener != null) {
            // Zero-padded yyyy-MM-dd, the same form accepted by setInitialDate, e.g. 2021-03-07.
            String data = String.format(Locale.CHINESE, "%04d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth(), datePicker.getDay());
            listener.onDateSelected(data);
        }
        Y1();
    }

    public DatePickerDialog setListener(OnDateSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public DatePickerDialog setInitialDate(String date) {
        this.initialDate = date;
        return this;
    }

    @Override
    public String getDialogTag() {
        return "datePicker";
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }
}
