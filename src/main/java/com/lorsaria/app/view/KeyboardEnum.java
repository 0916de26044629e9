/*
 * Pairs each keypad key with the kind of action it triggers and a string value, so PayPasswordView
 * can branch on getType() and append getValue().
 */
package com.lorsaria.app.view;

/**
 * The keys of the payment password keypad (PayPasswordView): what each key does and, for the digit
 * keys, the digit it types.
 */
public enum KeyboardEnum {
    zero(ActionEnum.add, "0"),
    one(ActionEnum.add, "1"),
    two(ActionEnum.add, "2"),
    three(ActionEnum.add, "3"),
    four(ActionEnum.add, "4"),
    five(ActionEnum.add, "5"),
    sex(ActionEnum.add, "6"),
    seven(ActionEnum.add, "7"),
    eight(ActionEnum.add, "8"),
    nine(ActionEnum.add, "9"),
    /**
     * The four non-digit keys carry their own name as the value, so getValue() gives a digit only
     * when getType() is add.
     */
    cancel(ActionEnum.cancel, "cancel"),
    sure(ActionEnum.sure, "sure"),
    del(ActionEnum.delete, "del"),
    /**
     * A long press on delete is its own key with its own action kind (longClick), separate from a
     * single delete.
     */
    longdel(ActionEnum.longClick, "longdel");

    public enum ActionEnum {
        add, delete, cancel, sure, longClick
    }

    /**
     * Both fields are set once in the constructor and only read afterwards.
     */
    private ActionEnum type;
    private String value;

    KeyboardEnum(ActionEnum type, String value) {
        this.type = type;
        this.value = value;
    }

    public ActionEnum getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
