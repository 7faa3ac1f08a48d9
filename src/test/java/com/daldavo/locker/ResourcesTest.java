package com.daldavo.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /** Each layout (name or number) with the ids its classes look up in it (name or number) and the type they cast to. */
    private static final String[] LAYOUTS = {
            "activity_main background_view:I surfaceP:S 2131296488:F temperature_status:T act_main_container:F",
            "android_main_menu gridView:G",
            "android_main_menu_item menuIcon:I menuName:T",
            "2131492893 2131296717:T 2131296469:E 2131296370:B 2131296366:B 2131296383:B 2131296388:B 2131296332:B 2131296471:E 2131296470:E 2131296384:B 2131296325:B",
            "2131492901 2131296702:P 2131296520:T 2131296515:I 2131296810:E 2131296783:E 2131296356:B 2131296361:B 2131296328:B 2131296330:B 2131296721:N 2131296722:L 2131296720:B",
            "2131492902 2131296737:T checkbox:C 2131296550:T 2131296421:T 2131296551:T 2131296422:T 2131296332:B",
            "vty_devicetest_gridview devicetestgridview_status:T progress_label:T grid_button_fill_up:B grid_check_all:B random_test:B loop_test:B stop_test:B devicetestgridview_exit:B devicetestgridview:G",
            "ltem_devicetestgrid layout_text:N textView:T textView1:T failStatus:T",
            "activity_show_back_home_btn_layout radioGroup:Q showBackButtenBtn:R timeLayout:N startTimeView:T endTimeView:T saveButton:B",
            "activity_control_parcel_list_format rb_list_format_default:R rb_list_format_alt:R btn_save_hj_show_format:B btn_hj_show_format_cancel:B",
            "activity_pickup_code_settings rb_pickup_code_mode_zero:R rb_pickup_code_mode_one:R rb_pickup_code_mode_two:R combobox_pickup_code_separator:C btn_save_pickcode_setting:B",
            "activity_mom_station_pickup_code_settings mode_group:Q mode_0:R mode_1:R mode_2:R mode_3:R mode_4:R mode_5:R save:B cancel:B",
            "2131492919 text_welcome:T countdown_text:T content_scroll:O text_agreement:T text_phone:T text_phone_hint:T radio_group:Q radio_yes:R radio_no:R consent_view:N consent_group:Q radio_consent_yes:R radio_consent_no:R button_submit:B button_cancel:B",
            "2131492920 confirm_btn:B cancel_btn:B",
            "fragment_container_dialog dialog_message:T confirm_dialog_phone:T dialog_positive_btn:B dialog_spline dialog_negative_btn:B",
            "2131492942 ll_content:N tv_codeorder:T tv_delivertime:T tv_phone:T tv_state:T",
            "2131492968 lin_channel:N textview_item_package_code:T textview_item_deliver_time:T textview_item_channel_code:T textview_open_door:T",
            "2131492961 2131296723:T 2131296399:T",
            "2131492969 2131296533:T 2131296534:T 2131296535:T 2131296600:T 2131296564:T 2131296602:T",
            "2131492952 2131296746:T 2131296763:T 2131296786 2131296778:T 2131296762:T 2131296773:T 2131296516:I 2131296578:I 2131296512:I 2131296486:F 2131296561:N 2131296562:N 2131296489:N 2131296490:N 2131296672:N 2131296491:E 2131296586:K 2131296492:E 2131296587:K 2131296664:E 2131296671:K 2131296553:L 2131296346:B 2131296347:B 2131296377:B 2131296378:B 2131296358:B 2131296354:B 2131296381:B 2131296382:B 2131296380:B 2131296379:B 2131296663 2131296505 2131296787 2131296788",
            "2131492937 2131296746:T 2131296763:T 2131296786 2131296517:Z 2131296755:T 2131296756:T 2131296735:B 2131296326:B 2131296373:B 2131296500:N 2131296497:G 2131296432:T 2131296791:T 2131296645:T 2131296787 2131296788",
            "2131492939 2131296746:T 2131296763:T 2131296786 2131296512:I 2131296491:E 2131296375 keypad_view:K 2131296365:B 2131296374:B 2131296787 2131296788 code:E",
            "2131492936 2131296746:T 2131296763:T 2131296786 2131296355:B 2131296326:B 2131296787 2131296788",
            "2131492938 2131296746:T 2131296763:T 2131296786 2131296764:T 2131296513:I 2131296514:I 2131296325:B 2131296787 2131296788",
            "2131492928 2131296746:T 2131296763:T 2131296786 2131296525:E 2131296522:E main:K 2131296744:T 2131296365:B 2131296372:B 2131296331:B 2131296787 2131296788 account_input:E password_input:E",
            "2131492927 frag_deliver_box_header_text:T notice_text:T frag_deliver_overlay inputBarcode:E inputPhoneNumber:E inputPhoneNumberConfirm:E view_number_keyboard:K frag_deliver_button:B frag_deliver_cancel_button:B frag_deliver_back_button:B frag_deliver_next_button:B",
            "2131492932 2131296746:T 2131296763:T 2131296786 2131296743:T 2131296698 2131296342:B 2131296752:T 2131296415 2131296693 2131296336:B 2131296747:T 2131296410 2131296695 2131296339:B 2131296749:T 2131296412 2131296411 2131296338:B 2131296748:T 2131296694 2131296413 2131296340:B 2131296750:T 2131296696 2131296697 2131296341:B 2131296751:T 2131296414 2131296416 2131296344:B 2131296753:T 2131296699 2131296417 2131296345:B 2131296754:T 2131296700 2131296371:B 2131296787 2131296788",
            "2131492934 2131296746:T 2131296763:T 2131296786 2131296766:T 2131296779:T 2131296768:T 2131296350:B 2131296323:B 2131296787 2131296788",
            "2131492940 frag_deliver_box_header_text:T notice_text:T frag_deliver_overlay 2131296519:E 2131296521:E view_keyboard:K frag_deliver_button:B frag_deliver_button_:B frag_deliver_cancel_button:B frag_deliver_back_button:B frag_deliver_next_button:B inputActivationCode:E inputMachineCode:E",
            "2131492941 2131296746:T 2131296763:T 2131296786 2131296765:T 2131296497:G 2131296325:B 2131296368:B 2131296787 2131296788",
            "2131492943 header_text:T notice_text:T overlay_view hint_text:T logo_image:I key_image:I status_text:T btn_10:R btn_20:R btn_50:R btn_100:R 2131296827:E 2131296536:K submit_button:B backspace_button:B confirm_button:B keyboard_view:K amount_input:E",
            "2131492945 header_text:T notice_text:T overlay_view verify_logo_image:I 2131296491:E 2131296586:K verify_submit_button:B key_e:B backspace_button:B confirm_button:B key_dot:B code:E",
            "2131492947 2131296746:T 2131296763:T 2131296786 2131296327:B 2131296787 2131296788",
            "2131492948 2131296746:T 2131296763:T 2131296786 2131296759:T 2131296771:T 2131296326:B 2131296787 2131296788",
            "2131492924 2131296746:T 2131296763:T 2131296786 2131296440:T 2131296349:B 2131296350:B 2131296372:B 2131296323:B 2131296787 2131296788",
            "phone_verify2 home_header:T home_notice:T overlay_view pickup_code_input:E main:K submit_btn:B back_button:B clear_button:B enprom1 enprom2",
            "pickup_guide_view2 home_header:T home_notice:T overlay_view status_text:T homeid_info:T homeid_avatar:I guide_view:F h005p11:X h005p10 enprom1 enprom2",
            "function_select_layout header_text:T notice_text:T tip_text:T deliver_button:B post_pickup_button:B fresh_button:B return_button:B home_key_action_one home_key_action_two home_key_action_three",
            "error_layout header_text:T notice_text:T error_desc_text:T confirm_button:B home_key_action_one home_key_action_two home_key_action_three",
            "frag_countdown tv_header:T tv_notice:T view_overlay btn_confirm_yes:B btn_confirm_no:B view_overlay_one view_overlay_two",
            "frag_select_container title_text:T subtitle_text:T iv_code:I price_text:T box_size_large_view:N btn_l:B box_size_xlarge_view:N btn_xl:B btn_reset:T confirm_view:B btn_back:B",
            "fragment_lock_countdown2 text_notice_header:T text_notice:T view_overlay text_channel_num:T image_box:Z btn_open_box:B btn_left:B btn_right:B view_unlocked view_locked",
            "menu_delivery_04yes01id_temp menu_delivery_02item01_text_header:T menu_delivery_04yes01id_notice:T menu_delivery_04yes01id_overlay img_help:I btn_confirm:B btn_reselect:B btn_clear:B menu_delivery_04yes01id_temp:T",
            "select_container select_header:T device_notice_text:T select_overlay courier_name_text:T row_9:N price_cc:T text_id_dc:T replace_image:T row_4:N price_c:T text_id_dz:T replace_type:T row_6:N price_k:T text_id_cb:T set_text_nonfree:T row_5:N price_j:T text_id_cz:T service_container:T row_7:N price_x:T text_id_xb:T replace_device:T row_8:N price_b:T text_id_xz:T replace_address:T row_11:N price_z:T text_id_zb:T replace_body:T row_10:N price_zt:T text_id_zt:T replace_id:T fto_id2:B select_left select_right",
            "fragment_password_setup text_notice_header:T text_notice:T view_overlay spinner_operator:P phone_number:E verify_code:E btn_send_code:B password:E password_confirm:E view_keyboard_continaer:K btn_submit:B view_unlocked view_locked view_test_clear",
            "frag_deliver_channel_grid_container header_text:T notice_text:T overlay_view empty_text2:T box_channel_grid:G btn1:B btn2:B action_button_one action_button_two"
    };
    private static final String TYPES = "T android.widget.TextView B android.widget.Button E android.widget.EditText "
            + "I android.widget.ImageView K android.inputmethodservice.KeyboardView G android.widget.GridView "
            + "L android.widget.ListView R android.widget.RadioButton Q android.widget.RadioGroup C android.widget.CheckBox "
            + "P android.widget.Spinner F android.widget.FrameLayout N android.widget.LinearLayout S android.view.SurfaceView "
            + "X android.view.TextureView O android.widget.ScrollView Z com.daldavo.locker.ui.views.LockerImageView";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutHoldsTheViewsItsClassesLookUp() throws Exception {
        Map<String, String> types = new HashMap<>();
        String[] t = TYPES.split(" ");
        for (int i = 0; i < t.length; i += 2) types.put(t[i], t[i + 1]);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String line : LAYOUTS) {
            String[] parts = line.split(" ");
            View root = inflater.inflate(id("layout", parts[0]), null);
            for (int i = 1; i < parts.length; i++) {
                String[] ref = parts[i].split(":");
                View view = root.findViewById(id("id", ref[0]));
                assertNotNull(parts[0] + " has no view " + ref[0], view);
                Class<?> type = ref.length > 1 ? load(types.get(ref[1])) : View.class;
                assertTrue(parts[0] + ": " + ref[0] + " is a " + view.getClass(), type.isInstance(view));
            }
        }
    }

    @Test
    public void stringAndXmlIdsKeepTheValuesOfTheFirstRJava() throws Exception {
        for (Class<?> kind : com.daldavo.locker15.R.class.getClasses()) {
            Class<?> generated = Class.forName("com.daldavo.locker.R$" + kind.getSimpleName());
            for (Field f : kind.getFields()) {
                assertEquals(f.getName(), f.getInt(null), generated.getField(f.getName()).getInt(null));
            }
        }
    }

    @Test
    public void settingsHoldEveryKeyTheSettingsActivityReadsAndTheKeyboardsLoad() throws Exception {
        Set<String> keys = new HashSet<>();
        XmlResourceParser xml = context.getResources().getXml(R.xml.pre_devices);
        for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlResourceParser.START_TAG && xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key") != null) {
                keys.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key"));
            }
        }
        String settings = new String(Files.readAllBytes(Paths.get("src/main/java/com/daldavo/locker/ui/SettingsActivity.java")), "UTF-8");
        Matcher m = Pattern.compile("findPreference\\(\"(\\w+)\"\\)").matcher(settings);
        int read = 0;
        for (; m.find(); read++) assertTrue(m.group(1), keys.contains(m.group(1)));
        assertTrue(read > 20);
        for (Field f : R.xml.class.getFields()) {
            if (f.getName().startsWith("keyboard")) assertTrue(f.getName(), new Keyboard(context, f.getInt(null)).getKeys().size() > 9);
        }
    }

    private static int id(String kind, String ref) throws Exception {
        return ref.matches("\\d+") ? Integer.parseInt(ref) : Class.forName("com.daldavo.locker.R$" + kind).getField(ref).getInt(null);
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
