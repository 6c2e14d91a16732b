/*
 * All state lives in the output string. Every key handler edits it and then passes it to
 * updateMoney through notifyMoney. operatorIndex finds the single binary operator, and
 * currentOperand and calculate split the expression there. calculate works with BigDecimal and
 * rounds to two decimals. getFinalMoney, maybeNotCalc and complete write its result back into
 * output, so later keys continue from that number.
 */
package com.pelvovel.remember.bookkeeping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovel.remember.bookkeeping.R;
import com.pelvovel.remember.bookkeeping.databinding.WidgetBillEditCalculatorBinding;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The amount keypad of the bookkeeping window. It edits an expression of at most one operation
 * ("12.5+3"): digits (two decimals at most), the dot, + − × ÷ (a second operator first works out
 * the one before), delete, and a long press on delete to clear. Every change is reported through
 * setUpdateMoney; complete works the expression out, reports the result and calls setOnSaveClick.
 */
public class BillEditCalculatorView extends FrameLayout {

    /**
     * The operator keys insert exactly these characters, and operatorIndex and inputOperator look
     * them up here.
     */
    private static final String OPERATORS = "+-×÷";

    private final WidgetBillEditCalculatorBinding binding;
    private String output = "";
    @Nullable
    private Function0<Unit> onSaveClick;
    @Nullable
    private Function0<Unit> onClearAllClick;
    @Nullable
    private Function1<String, Unit> updateMoney;

    public BillEditCalculatorView(Context context) {
        this(context, null);
    }

    public BillEditCalculatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        binding = WidgetBillEditCalculatorBinding.inflate(LayoutInflater.from(context), this, true);
        TextView[] digits = {binding.tv0, binding.tv1, binding.tv2, binding.tv3, binding.tv4,
                binding.tv5, binding.tv6, binding.tv7, binding.tv8, binding.tv9};
        for (int i = 0; i < digits.length; i++) {
            // '0' + i gives the digit character, so tv7 inputs '7'.
            final char digit = (char) ('0' + i);
            digits[i].setOnClickListener(v -> inputDigit(digit));
        }
        binding.tvDot.setOnClickListener(v -> inputDot());
        binding.flOperatorAdd.setOnClickListener(v -> inputOperator('+'));
        binding.flOperatorSub.setOnClickListener(v -> inputOperator('-'));
        binding.flOperatorMul.setOnClickListener(v -> inputOperator('×'));
        binding.flOperatorDiv.setOnClickListener(v -> inputOperator('÷'));
        binding.flDelete.setOnClickListener(v -> delete());
        binding.flDelete.setOnLongClickListener(v -> {
            clearAll();
            return true;
        });
        binding.tvComplete.setOnClickListener(v -> complete());
        // The save card and the complete key do the same thing: evaluate, then call onSaveClick.
        binding.cvSave.setOnClickListener(v -> complete());
    }

    public void setOnSaveClick(@Nullable Function0<Unit> onSaveClick) {
        this.onSaveClick = onSaveClick;
    }

    public void setOnClearAllClick(@Nullable Function0<Unit> onClearAllClick) {
        this.onClearAllClick = onClearAllClick;
    }

    public void setUpdateMoney(@Nullable Function1<String, Unit> updateMoney) {
        this.updateMoney = updateMoney;
    }

    /** The expression to edit from now on; it is not reported back. */
    public void setOutputMoney(@Nullable String money) {
        // The text is taken as given; no digit or decimal checks are made here.
        output = money == null ? "" : money;
    }

    /** Works the expression out, keeps and reports the result, and returns it. */
    @NonNull
    public String getFinalMoney() {
        // Overwrites output with the result, so "2+3" becomes "5" and later keys continue from 5.
        output = calculate(output);
        notifyMoney();
        return output;
    }

    /** Works the expression out only if it still holds an operator; the result goes to onResult. */
    public void maybeNotCalc(@Nullable Function1<String, Unit> onResult) {
        // Only a binary operator counts here, so "12." with none is neither rewritten nor
        // reported, and onResult receives it with its trailing dot.
        if (operatorIndex(output) > 0) {
            getFinalMoney();
        }
        if (onResult != null) {
            onResult.invoke(output);
        }
    }

    public void setThemeUi(boolean isDark) {
        int color = ContextCompat.getColor(getContext(),
                isDark ? R.color.dark_primary_text : R.color.light_primary_text);
        TextView[] texts = {binding.tv0, binding.tv1, binding.tv2, binding.tv3, binding.tv4,
                binding.tv5, binding.tv6, binding.tv7, binding.tv8, binding.tv9, binding.tvDot,
                binding.tvTime, binding.tvToday};
        for (TextView text : texts) {
            text.setTextColor(color);
        }
    }

    private void inputDigit(char digit) {
        String operand = currentOperand();
        int dot = operand.indexOf('.');
        // Stops a third decimal: in "3.45" the dot is at 1 and the length is 4, and 4 - 1 = 3 > 2,
        // so the digit is dropped.
        if (dot >= 0 && operand.length() - dot > 2) return;
        // A lone 0 is replaced, not extended: 0 then 5 gives "5", and "3+0" then 7 gives "3+7".
        if (operand.equals("0")) {
            output = output.substring(0, output.length() - 1);
        }
        output = output + digit;
        notifyMoney();
    }

    private void inputDot() {
        String operand = currentOperand();
        if (operand.contains(".")) return;
        // A dot with no operand digits becomes "0.", so "5+" then a dot gives "5+0.".
        output = output + (operand.isEmpty() ? "0." : ".");
        notifyMoney();
    }

    private void inputOperator(char operator) {
        if (output.isEmpty()) return;
        char last = output.charAt(output.length() - 1);
        // An operator right after another replaces it: "12+" then × gives "12×".
        if (OPERATORS.indexOf(last) >= 0) {
            output = output.substring(0, output.length() - 1) + operator;
        } else {
            if (operatorIndex(output) > 0) {
                // Example: "2+3" then × becomes "5×".
                output = calculate(output);
            }
            output = output + operator;
        }
        notifyMoney();
    }

    private void delete() {
        if (output.isEmpty()) return;
        output = output.substring(0, output.length() - 1);
        notifyMoney();
    }

    private void clearAll() {
        output = "";
        notifyMoney();
        if (onClearAllClick != null) onClearAllClick.invoke();
    }

    private void complete() {
        // Evaluating first means updateMoney has the final amount before onSaveClick runs.
        getFinalMoney();
        if (onSaveClick != null) onSaveClick.invoke();
    }

    private void notifyMoney() {
        if (updateMoney != null) updateMoney.invoke(output);
    }

    private String currentOperand() {
        int index = operatorIndex(output);
        // The text after the operator, or the whole output when there is none: "12+3.5" gives
        // "3.5".
        return index > 0 ? output.substring(index + 1) : output;
    }

    /** Index of the operator between the two operands; a leading minus sign is no operator. */
    private static int operatorIndex(String expression) {
        // Starts at 1, so in "-5+2" the leading minus is skipped and 2, the index of '+', is
        // returned.
        for (int i = 1; i < expression.length(); i++) {
            if (OPERATORS.indexOf(expression.charAt(i)) >= 0) return i;
        }
        return -1;
    }

    private static String calculate(String expression) {
        int index = operatorIndex(expression);
        if (index < 0) {
            // A lone operand loses only a trailing dot: "12." becomes "12". Its decimals are not
            // rounded.
            return expression.endsWith(".") ? expression.substring(0, expression.length() - 1) : expression;
        }
        String right = expression.substring(index + 1);
        String leftText = expression.substring(0, index);
        // An empty or dot-only right side drops the operator: both "12+" and "12+." give "12".
        if (right.isEmpty() || right.equals(".")) {
            return calculate(leftText);
        }
        try {
            BigDecimal left = new BigDecimal(leftText);
            BigDecimal value = new BigDecimal(right);
            BigDecimal result;
            switch (expression.charAt(index)) {
                case '+':
                    result = left.add(value);
                    break;
                case '-':
                    result = left.subtract(value);
                    break;
                case '×':
                    result = left.multiply(value);
                    break;
                default:
                    // Dividing by zero gives 0 instead of throwing ArithmeticException. 10÷3
                    // rounds half up to 3.33.
                    result = value.signum() == 0 ? BigDecimal.ZERO : left.divide(value, 2, RoundingMode.HALF_UP);
                    break;
            }
            // Two decimals, rounded half up, with trailing zeros stripped: 2.5×2 gives "5", and
            // 1.25×1.25 gives "1.56".
            return result.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return leftText;
        }
    }
}
