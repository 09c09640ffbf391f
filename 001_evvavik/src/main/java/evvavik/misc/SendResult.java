/*
 * Assembles a text-message summary of the latest measurement from static fields on ProductRef,
 * with a layout chosen by the selected product type. All the work happens in the constructor,
 * which ends by appending the result date, the time and a closing greeting; getSmsString returns
 * that text. setSmsString(int[]) only writes new readings back into ProductRef and returns the
 * text already built, so a new SendResult is needed to show them.
 */
package evvavik.misc;

import evvavik.PID;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.ProductRef;
import evvavik.kd.KdRef;
import evvavik.ki.KiFunc;
import evvavik.ki.KiRef;
import evvavik.kp.KpFunc;
import evvavik.kw.KwRef;

public class SendResult {
    private String smsString = null;

    public SendResult() {

        // select_type is used as a PID ordinal, so a value outside that range throws here. A watch
        // product is replaced by the pid that KwRef reports.
        PID select_type = PID.values()[ProductRef.select_type];
        if (select_type == PID.OUWATCH) {
            select_type = KwRef.getCurPid();
        }

        // A null pid returns before the footer is added, which leaves smsString null.
        if (select_type == null) return;
        // A PID value with no case here reaches the footer with an empty body.
        switch (select_type) {
            case KB:
                // Readings are divided by 10 for display, so a Fat of 235 prints as 23.5 %. Weight
                // and bone go through ProductRef.getWeight and use the unit that iWeiUnitShow
                // selects.
                smsString = "[" + ProductRef.userName + "]\n" +
                        "[WEIGHT: " + String.format("%4.1f", (ProductRef.getWeight(ProductRef.Weight) / 10d)) + " " + ProductRef.WeiUnit[ProductRef.iWeiUnitShow] + "]\n" +
                        "[BMI: " + (ProductRef.Bmi / 10d) + " Kg/m2]\n" +
                        "[FAT: " + (ProductRef.Fat / 10d) + " %]\n" +
                        "[VISFAT: " + (ProductRef.Visfat / 10d) + " %]\n" +
                        "[BONE: " + String.format("%4.1f", (ProductRef.getWeight(ProductRef.Bone / 10d))) + " " + ProductRef.WeiUnit[ProductRef.iWeiUnitShow] + "]\n" +
                        "[WATER: " + (ProductRef.Water / 10d) + " %]\n" +
                        "[MUSCLE: " + (ProductRef.Muscle / 10d) + " %]\n" +
                        "[BMR: " + (ProductRef.Bmr / 10d) + " Kcal]\n";
                break;
            case KG:

                // With KGUNIT, integer division drops the decimal, so a Systolic of 1055 prints as
                // 105 mg/dL; otherwise it prints as 105.5 mmol/L.
                if (ProductRef.KGUNIT)
                    smsString = "[" + ProductRef.userName + "]\n" +
                            "[" + (ProductRef.Systolic / 10) + " mg/dL]\n";
                else
                    smsString = "[" + ProductRef.userName + "]\n" +
                            "[" + (ProductRef.Systolic / 10d) + " mmol/L]\n";
                // ACPC 0 tags the reading AC, and any other value tags it PC.
                if (ProductRef.ACPC == 0)
                    smsString += "[AC]\n";
                else
                    smsString += "[PC]\n";

                break;
            case KP:
                // The card ID replaces the user name only when card mode is on and both the card
                // name and the card ID are set.
                if (ProductRef.isCardMode && ProductRef.CardName != null && ProductRef.CardID != null) {
                    smsString = "[" + ProductRef.CardID + "]\n" +
                            "[" + ProductRef.Systolic + " mmHg]\n" +
                            "[" + ProductRef.Diastolic + " mmHg]\n" +
                            "[" + ProductRef.Pulse + " /min]\n";
                } else {
                    smsString = "[" + ProductRef.userName + "]\n" +
                            "[" + ProductRef.Systolic + " mmHg]\n" +
                            "[" + ProductRef.Diastolic + " mmHg]\n" +
                            "[" + ProductRef.Pulse + " /min]\n";
                }
                // Scale selects Celsius, converting temperatureF through KpFunc.TempF2C; otherwise
                // the stored value prints with ℉.
                if (ProductRef.haveTemp) {
                    if (ProductRef.Scale) {
                        smsString += "[" + KpFunc.TempF2C(ProductRef.temperatureF) + "℃] \n";
                    } else {
                        smsString += "[" + (ProductRef.temperatureF) + "℉] \n";
                    }
                }
                if (ProductRef.IPD)
                    smsString += "[IPD]";
                // The separator has no newline, so the footer's date starts on the same line.
                smsString += "----------------------------";

                break;
            case KI:

                smsString = "[" + ProductRef.userName + "]\n" +
                        "[";
                // From history, Celsius comes from Systolic and Fahrenheit from Diastolic. A live
                // result uses value_pressure instead, converted by KiFunc.TempC2F for Fahrenheit
                // before the division by 10.
                if (ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal()) {
                    if (ProductRef.Scale)
                        smsString += ProductRef.Systolic / 10d + " ℃]\n[";
                    else
                        smsString += ProductRef.Diastolic / 10d + " ℉]\n[";
                } else {
                    if (ProductRef.Scale)
                        smsString += ProductRef.value_pressure / 10d + " ℃]\n[";
                    else
                        smsString += KiFunc.TempC2F(ProductRef.value_pressure) / 10d + " ℉]\n[";
                }
                // SelectMode indexes KiRef.MODE, and modes other than the three listed add no
                // label.
                switch (KiRef.MODE.values()[KiRef.SelectMode]) {
                    case OBJECT:
                        smsString += "Object]\n";
                        break;
                    case FOREHEAD:
                        smsString += "Forehead]\n";
                        break;
                    case EAR:
                        smsString += "Ear]\n";
                        break;
                    default:
                        break;
                }

                break;
            case KD: {
                smsString = "[" + ProductRef.userName + "]\n" +
                        "[";
                switch (KdRef.getProduct()) {
                    case BBT:
                        // The BBT product keeps two decimals, so 3652 prints as 36.52 ℃. Other
                        // products divide by 10 and print one decimal.
                        if (ProductRef.Scale)
                            smsString += String.format("%.2f", ProductRef.Systolic / 100d) + " ℃]\n";
                        else
                            smsString += String.format("%.2f", ProductRef.Diastolic / 100d) + " ℉]\n";
                        break;
                    // default is written before NFC and DTT, but Java matches cases by value, and
                    // its break stops it from running into them.
                    default:
                        if (ProductRef.Scale)
                            smsString += ProductRef.Systolic / 10d + " ℃]\n";
                        else
                            smsString += ProductRef.Diastolic / 10d + " ℉]\n";
                        break;
                    case NFC:
                        // For bath readings, Diastolic is printed as Min, Systolic as Max and
                        // Pulse as Latest. Each prints L below 50000, H above 122000, and
                        // otherwise one decimal.
                        if (KdRef.TYPE.BATH == KdRef.getType()) {
                            float ff, hh, ww;
                            String str_ff, str_hh, str_ww;

                            ff = ProductRef.Diastolic;
                            if (ff < 50000) {
                                str_ff = " L ";
                            } else if (ff > 122000) {
                                str_ff = " H ";
                            } else {
                                // With Scale, 98600 becomes (98600-32000)*5/9 = 37000; then
                                // 37000/100 truncates to 370, and dividing by 10f gives 37.0.
                                // Without Scale, 98600 prints as 98.6.
                                ff = ProductRef.Scale ? ((ff - 32000) * 5 / 9) : ff;
                                str_ff = String.valueOf((int) (ff / 100) / 10f);
                            }


                            hh = ProductRef.Systolic;
                            if (hh < 50000) {
                                str_hh = " L ";
                            } else if (hh > 122000) {
                                str_hh = " H ";
                            } else {
                                hh = ProductRef.Scale ? ((hh - 32000) * 5 / 9) : hh;
                                str_hh = String.valueOf((int) (hh / 100) / 10f);
                            }

                            ww = ProductRef.Pulse;
                            if (ww < 50000) {
                                str_ww = " L ";
                            } else if (ww > 122000) {
                                str_ww = " H ";
                            } else {
                                ww = ProductRef.Scale ? ((ww - 32000) * 5 / 9) : ww;
                                str_ww = String.valueOf((int) (ww / 100) / 10f);
                            }

                            if (ProductRef.Scale) {
                                smsString += "Max : " + str_hh + " ℃]\n";
                                smsString += "[Latest : " + str_ww + " ℃]\n";
                                smsString += "[Min : " + str_ff + " ℃]\n";
                            } else {
                                smsString += "Max : " + str_hh + " ℉]\n";
                                smsString += "[Latest : " + str_ww + " ℉]\n";
                                smsString += "[Min : " + str_ff + " ℉]\n";
                            }
                            break;
                        }
                        // falls through for non-bath NFC
                    case DTT:
                        // Non-bath NFC also arrives here. This assignment rebuilds the text from
                        // the user name and replaces the "[" prefix written before the inner
                        // switch.
                        smsString = "[" + ProductRef.userName + "]\n" +
                                "[";
                        // This is the same history and live split as for KI, but with no mode
                        // label.
                        if (ProductRef.screen_type == SCREEN_TYPE.HISTORY_TO_RESULT.ordinal()) {
                            if (ProductRef.Scale)
                                smsString += ProductRef.Systolic / 10d + " ℃]\n";
                            else
                                smsString += ProductRef.Diastolic / 10d + " ℉]\n";
                        } else {
                            if (ProductRef.Scale)
                                smsString += ProductRef.value_pressure / 10d + " ℃]\n";
                            else
                                smsString += KiFunc.TempC2F(ProductRef.value_pressure) / 10d + " ℉]\n";
                        }
                        break;
                }

            }
            break;
        }
        // A null body, from a pid with no case, is treated as empty, so the date, the time and the
        // greeting still follow.
        smsString = (smsString == null ? "" : smsString) + "[" + ProductRef.resultDate + "," + ProductRef.resultTime + "]\n" + "EvvaVik wishes you the best of health.";
    }

    public String getSmsString() {
        return smsString;
    }

    /**
     * value must hold at least six entries. Index 0 is ignored, and indexes 1 to 5 overwrite
     * Systolic, Diastolic, Pulse, the IPD bit and temperatureF.
     */
    public String setSmsString(int[] value) {
        ProductRef.Systolic = value[1];     //Systolic
        ProductRef.Diastolic = value[2];    //Diastolic
        ProductRef.Pulse = value[3];        //Pulse
        ProductRef.IPD = ((value[4] & 0x01) == 1);    //IPD
        ProductRef.temperatureF = value[5];
        // haveTemp is set only for a temperatureF above 38.
        ProductRef.haveTemp = (ProductRef.temperatureF > 38) ? true : false;

        // The returned text is the one built in the constructor and does not include the values
        // just stored.
        return smsString;
    }

    /**
     * Replaces the built text outright, including the footer.
     */
    public void setSmsString(String smsString) {
        this.smsString = smsString;
    }
}
