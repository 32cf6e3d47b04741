/*
 * All tests share one owner account per started platform. owner() creates it on the first test
 * after a new platform and keeps its token and a pet-name-to-id map in static fields; every test
 * sets the token again. Server state such as binds, repairs and unbind applications therefore
 * carries from one test to the next within the class. The screen helpers start each activity from
 * the intent the previous screen fired and hand its result back with receiveResult. The Bluetooth
 * helpers fake a collar's advertisement and GATT service and read the app's frames through AES
 * decryption. Both Bluetooth tests end with hangUp.
 */
package com.veltato.pet.owner;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.basesevice.utils.ble.BleDataUtil;
import com.fennovel.basesevice.view.LinearItemView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltato.pet.owner.ui.activity.DeviceActivationActivity;
import com.veltato.pet.owner.ui.activity.MainActivity;
import com.veltato.pet.owner.ui.activity.pet.DeviceLedActivity;
import com.veltato.pet.owner.ui.activity.pet.PetTrackActivity;
import com.veltato.pet.owner.ui.activity.pet.QRScannerActivity;
import com.veltato.pet.owner.ui.activity.user.DeviceRepairActivity;
import com.veltato.pet.owner.ui.activity.user.DeviceRepairListActivity;
import com.veltato.pet.owner.ui.activity.user.DeviceUnBindActivity;
import com.veltato.pet.owner.ui.activity.user.RepairScheduleActivity;
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity;
import com.veltato.pet.owner.utils.ble.PT11SendCommUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.veltato.pet.owner.FenceJobsTest.api;
import static com.veltato.pet.owner.FenceJobsTest.dialogText;
import static com.veltato.pet.owner.FenceJobsTest.row;
import static com.veltato.pet.owner.FenceJobsTest.rows;
import static com.veltato.pet.owner.FenceJobsTest.texts;
import static com.veltato.pet.owner.FenceJobsTest.waitMs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device jobs: scan or type a collar's IMEI (J51), bind it to a pet (J52), activate it (J53),
 * light its LED over Bluetooth (J54), ask for a repair and follow it (J55, J56) and apply to unbind
 * (J57). The owner and pets are set up through the platform's HTTP API; the rest runs through the
 * app's screens against the platform stand-in, with Robolectric's Bluetooth shadows as the collar.
 */
public class DeviceJobsTest extends AppTest {
    /**
     * The platform instance the owner was made on. A different instance means AppTest has started
     * a new one, so the account must be created again.
     */
    static petplatform.PlatformServer ownerOn;
    static String token;
    /**
     * Maps each pet name to its server id. petIds fills it after the owner is created, and later
     * lookups such as pets.get("旺财") read it.
     */
    static final Map<String, Long> pets = new HashMap<>();

    @Before
    public void owner() {
        if (ownerOn != platform) {
            // Phone, owner name, then pairs of pet name and IMEI. 小黑 and 咪咪 get null, so they have
            // no collar, which is what the bind tests need on the home screen.
            token = FenceJobsTest.newOwner("13900002222", "旺财", "860000000000001", "来福", "860000000000002",
                    "阿福", "860000000000003", "小黑", null, "咪咪", null);
            FenceJobsTest.petIds(token, pets);
            ownerOn = platform;
        }
        // Robolectric gives each test a new application, so the token is set on it every time.
        MainApplication.Companion.get().setToken(token);
        // Grants the permissions the tested screens check for, so none of them stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static JsonObject pet(String name) {
        // Reads the pet as the server now sees it, so tests can check the outcome of a screen
        // action on the server side.
        return api("/pet/detail.api", token, "id", pets.get(name)).getAsJsonObject().getAsJsonObject("data");
    }

    /** A camera frame showing a QR code of the text. */
    static Bitmap qr(String text) throws Exception {
        // A 240-pixel square code, drawn pixel by pixel in opaque black or white, which
        // decodeFrame reads as if the camera had seen it.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return b;
    }

    /** The row of the list showing this text. */
    static View rowWith(Activity a, int listId, String text) {
        // Returns the first row whose texts contain the string; if nothing matches, the error
        // lists every text under the list.
        for (int i = 0; i < rows(a, listId); i++) if (texts(row(a, listId, i)).contains(text)) return row(a, listId, i);
        throw new AssertionError("no row with " + text + " in " + texts(a.findViewById(listId)));
    }

    /** Picks the pet on the pet/device picker the screen opened and hands the choice back. */
    static void pickPet(Activity from, String name) {
        Intent toPicker = nextStarted(from);
        // Fails early if the screen opened anything other than the picker.
        assertEquals(SelectPetDeviceActivity.class.getName(), toPicker.getComponent().getClassName());
        // The picker is started from the very intent the screen fired, so it sees the same extras.
        SelectPetDeviceActivity picker = start(SelectPetDeviceActivity.class, toPicker);
        // Waits until the picker's list has loaded from the server before clicking.
        idleUntil(() -> rows(picker, R.id.refresh_listView) > 0);
        rowWith(picker, R.id.refresh_listView, name).performClick();
        // Hands the picker's result code and intent back to the caller as if the picker had
        // finished; settle then lets the caller handle them.
        shadowOf(from).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** The main screen with this pet, which has no collar yet, on its home tab. */
    static MainActivity petHome(String mainPet) {
        // Set on the server before MainActivity starts, so the screen opens with this pet.
        api("/pet/setMainPet.api", token, "id", pets.get(mainPet));
        MainActivity main = start(MainActivity.class);
        // A visible ll_empty is taken to mean the home tab with no collar bound.
        idleUntil(() -> main.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Opens the scanner from the pet home's "bind device" and scans the code. */
    static void scan(MainActivity main, String code) throws Exception {
        main.findViewById(R.id.btn_action).performClick();
        Intent toScanner = nextStarted(main);
        QRScannerActivity scanner = start(QRScannerActivity.class, toScanner);
        // decodeFrame takes the bitmap in place of a camera frame.
        scanner.decodeFrame(qr(code));
        // Returns the scan to the main screen without settle; callers wait with idleUntil for
        // whatever follows.
        shadowOf(main).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    // ------------------------------------------------------------------ J51 and the IMEI rule

    @Test
    public void scansACollarsQrCode() throws Exception {
        QRScannerActivity scanner = start(QRScannerActivity.class);
        // A 15-character code comes back unchanged with RESULT_OK, and the scanner closes.
        scanner.decodeFrame(qr("860000000000006"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("860000000000006", shadowOf(scanner).getResultIntent().getStringExtra("codedContent"));
    }

    @Test
    public void anImeiHasFifteenCharacters() throws Exception {
        QRScannerActivity scanner = start(QRScannerActivity.class);
        // Eleven characters: refused with a toast, and the scanner stays open.
        scanner.decodeFrame(qr("86000000000"));
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        waitMs(2100);
        // This code has 25 characters; its last 15 are 860000000000005, which is what must come
        // back.
        scanner.decodeFrame(qr("PT11:IMEI:860000000000005"));
        assertEquals("a longer code keeps its last 15 characters", "860000000000005",
                shadowOf(scanner).getResultIntent().getStringExtra("codedContent"));

        QRScannerActivity typed = start(QRScannerActivity.class);
        // The typed path: mAddMac opens a popup holding a text field and a confirm button.
        typed.findViewById(R.id.mAddMac).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView field = pop.getContentView().findViewById(R.id.clear_edit);
        // Fourteen digits, one short, is refused with str_input_imei_error, and the screen stays
        // open.
        field.setText("86000000000000");
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(typed.getString(R.string.str_input_imei_error), ShadowToast.getTextOfLatestToast());
        assertFalse(typed.isFinishing());
        field.setText("860000000000004");
        pop.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(typed.isFinishing());
        assertEquals("860000000000004", shadowOf(typed).getResultIntent().getStringExtra("codedContent"));
        // getBooleanExtra defaults to true here, so this passes only if the scanner set isCheck to
        // false for a typed IMEI.
        assertFalse(shadowOf(typed).getResultIntent().getBooleanExtra("isCheck", true));
    }

    // ------------------------------------------------------------------ J52, J53

    @Test
    public void bindsAScannedCollarToThePet() throws Exception {
        MainActivity main = petHome("小黑");
        // 860000000000001 already belongs to 旺财, so the server answers with the message the app
        // keeps under imei_bound.
        scan(main, "860000000000001");
        String bound = MainApplication.Companion.get().getErrorMsg().get("imei_bound");
        idleUntil(() -> dialogText().contains(bound));

        // A fresh IMEI leads to a confirm dialog; btn_right confirms it.
        scan(main, "860000000000006");
        idleUntil(() -> dialogText().contains("确定绑定设备：860000000000006"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idleUntil(() -> dialogText().contains("绑定设备成功"));
        // State 1 and the new IMEI on the pet's device show that the bind reached the server.
        assertEquals(1, pet("小黑").get("state").getAsInt());
        assertEquals("860000000000006", pet("小黑").getAsJsonObject("device").get("imei").getAsString());
    }

    @Test
    public void activatesANewCollarBeforeBindingIt() throws Exception {
        MainActivity main = petHome("咪咪");
        // Scanning this IMEI makes the main screen open DeviceActivationActivity before any bind
        // dialog.
        scan(main, "860000000000004");
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toActivation = nextStarted(main);
        assertEquals(DeviceActivationActivity.class.getName(), toActivation.getComponent().getClassName());
        DeviceActivationActivity activation = start(DeviceActivationActivity.class, toActivation);
        // Activation reports success with a toast; submit then closes the screen with the IMEI
        // under EXTRA_ACTIVITY.
        idleUntil(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
        activation.findViewById(R.id.mSubmitTv).performClick();
        idleUntil(activation::isFinishing);
        assertEquals("860000000000004", shadowOf(activation).getResultIntent().getStringExtra("EXTRA_ACTIVITY"));

        // Handing the activation result back brings up the same bind confirm as a direct scan.
        shadowOf(main).receiveResult(toActivation, shadowOf(activation).getResultCode(), shadowOf(activation).getResultIntent());
        idleUntil(() -> dialogText().contains("确定绑定设备：860000000000004"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Polls the server until the bind lands, since confirming only sends the request.
        idleUntil(() -> pet("咪咪").get("state").getAsInt() == 1);
        assertEquals("860000000000004", pet("咪咪").getAsJsonObject("device").get("imei").getAsString());
    }

    // ------------------------------------------------------------------ J54 and the BLE commands

    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"),
            READ = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb"),
            WRITE = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb"),
            NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Two hex characters make one byte; for example, "0aff" gives 0x0a and (byte) 0xff, which is
     * -1. An odd last character is dropped.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** What the collar does with a frame: AES-128/ECB with its all-zero key. */
    static byte[] aes(int mode, byte[] frame) throws Exception {
        // NoPadding requires input in whole 16-byte blocks, and every frame here is one block.
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(new byte[16], "AES"));
        return c.doFinal(frame);
    }

    /** A PT11 collar advertising its IMEI (the 15 hex digits before "PT11"). */
    static BluetoothDevice collar(String address, String imei, BluetoothAdapter.LeScanCallback scan) {
        // Named PT11 and reported to the app's scan callback with signal strength -55.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName("PT11");
        // The 0 after ff makes the 15 IMEI digits fill whole bytes: 11 + 15 + 8 = 34 hex
        // characters, which is 17 bytes.
        scan.onLeScan(d, -55, hex("0201060dff0" + imei + "50543131"));
        return d;
    }

    /** The collar answers the connection: services found, notifications on. Answers its read characteristic. */
    static BluetoothGattCharacteristic connect(BluetoothDevice d) {
        // The first GATT the app opened on this device.
        BluetoothGatt gatt = shadowOf(d).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The read characteristic notifies and carries the standard client configuration
        // descriptor, 2902, which is written to turn notifications on.
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        read.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection lets the app discover the service added above; settle then lets
        // the app's callbacks run.
        shadowOf(gatt).notifyConnection(d.getAddress());
        settle();
        return read;
    }

    /**
     * The collar drops the link without a word, then the app stops. (Robolectric's gatt calls a
     * disconnect back before it marks the link down, so the app's disconnect() inside that callback
     * would call back again without end.)
     */
    static void hangUp(BluetoothDevice d) {
        shadowOf(shadowOf(d).getBluetoothGatts().get(0)).setGattCallback(null);
        PT11SendCommUtil.Companion.getInstance().stop();
    }

    static byte[] lastFrame(BluetoothDevice d) throws Exception {
        // Decrypts whatever the app wrote last, so the assertions compare plain frames.
        return aes(Cipher.DECRYPT_MODE, shadowOf(shadowOf(d).getBluetoothGatts().get(0)).getLatestWrittenBytes());
    }

    @Test
    public void lightsTheCollarLedOverBluetooth() throws Exception {
        // The sender is a singleton, so anything left running by an earlier test is stopped first.
        PT11SendCommUtil.Companion.getInstance().stop();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, flash and confirm must ask the system to switch Bluetooth on instead
        // of scanning.
        shadowOf(adapter).setEnabled(false);
        PetTrackActivity track = start(PetTrackActivity.class,
                new Intent().putExtra("imei", "860000000000001").putExtra("id", (long) pets.get("旺财")));
        track.findViewById(R.id.btn_flash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("Bluetooth off: asks to switch it on", BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted(track).getAction());

        shadowOf(adapter).setEnabled(true);
        track.findViewById(R.id.btn_flash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The app's running scan callback, through which the fake collars are reported.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice other = collar("11:22:33:44:55:66", "860000000000002", scan);
        // A collar carrying another pet's IMEI gets no connection.
        assertTrue("another pet's collar is passed over", shadowOf(other).getBluetoothGatts().isEmpty());
        BluetoothDevice mine = collar("AA:BB:CC:DD:EE:01", "860000000000001", scan);
        // Finding the wanted collar stops the scan, so no scan callback is left registered.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // The LED screen's intent is looked for only after this wait.
        waitMs(1600);
        Intent toLed = nextStarted(track);
        assertEquals("860000000000001", toLed.getStringExtra("imei"));

        DeviceLedActivity led = start(DeviceLedActivity.class, toLed);
        BluetoothGattCharacteristic read = connect(mine);
        assertTrue(dialogText().contains("连接成功"));
        assertArrayEquals("asks for a token first", hex("06010101000000000000000000000000"), lastFrame(mine));
        led.findViewById(R.id.led_green_btn).performClick();
        // The green button's frame, compared after decryption.
        assertArrayEquals(hex("fa070402881300000100000000000000"), lastFrame(mine));
        // The collar's reply is encrypted like the app's frames and delivered through the app's
        // notify callback. It differs from the refused reply in the next test only in its fourth
        // byte: 00 here, 01 there.
        read.setValue(aes(Cipher.ENCRYPT_MODE, hex("fa080400000000000000000000000000")));
        shadowOf(shadowOf(mine).getBluetoothGatts().get(0)).getGattCallback()
                .onCharacteristicChanged(shadowOf(mine).getBluetoothGatts().get(0), read);
        settle();
        assertTrue(dialogText().contains("指令发送成功"));
        // Ends the link so the singleton does not carry it into the next test.
        hangUp(mine);
    }

    @Test
    public void eachLedButtonSendsItsOwnEncryptedFrame() throws Exception {
        PT11SendCommUtil util = PT11SendCommUtil.Companion.getInstance();
        util.stop();
        assertArrayEquals("AES-128 of a zero block under the zero key", hex("66e94bd4ef8a2c3b884cfa59ca342b2e"),
                util.Encrypt(new byte[16], util.getKey()));
        assertNull("frames are whole AES blocks", util.Encrypt(new byte[15], util.getKey()));
        // bytesToHexString writes lower-case pairs and gives null for an empty array.
        assertEquals("0aff10", BleDataUtil.bytesToHexString(new byte[]{0x0a, (byte) 0xff, 0x10}));
        assertNull(BleDataUtil.bytesToHexString(new byte[0]));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        DeviceLedActivity led = start(DeviceLedActivity.class, new Intent().putExtra("imei", "860000000000003"));
        // Starts the scan directly rather than through the track screen.
        util.startScan();
        BluetoothDevice mine = collar("AA:BB:CC:DD:EE:03", "860000000000003", shadowOf(adapter).getSingleLeScanCallback());
        BluetoothGattCharacteristic read = connect(mine);
        int[] buttons = {R.id.led_red_btn, R.id.led_darkblue_btn, R.id.led_yellow_btn, R.id.led_green_btn,
                R.id.led_purple_btn, R.id.led_blue_btn, R.id.led_silver_btn};
        // The colour byte expected from each button, at the same index as in buttons.
        int[] colours = {1, 3, 4, 2, 5, 6, 7};
        for (int i = 0; i < buttons.length; i++) {
            led.findViewById(buttons[i]).performClick();
            byte[] frame = lastFrame(mine);
            // Every colour frame shares its first three bytes and bytes 4 to 8; only byte 3
            // changes.
            assertArrayEquals(hex("fa0704"), Arrays.copyOf(frame, 3));
            assertEquals("colour " + i, colours[i], frame[3]);
            assertArrayEquals(hex("8813000001"), Arrays.copyOfRange(frame, 4, 9));
        }
        int[] ways = {R.id.led_way1_btn, R.id.led_way2_btn, R.id.led_way3_btn, R.id.led_way4_btn, R.id.led_way5_btn};
        String[] frames = {"fa07040bf401f40101", "fa0704092c012c0101", "fa07040af401f40101", "fa07040cf401f40101", "fa0704080000000001"};
        for (int i = 0; i < ways.length; i++) {
            led.findViewById(ways[i]).performClick();
            // Each expected frame is padded with zeros to 32 hex characters, one 16-byte block;
            // for example, the first, 18 characters long, gets 14 zeros.
            assertArrayEquals("pattern " + (i + 1), hex((frames[i] + "00000000000000000000000000000000").substring(0, 32)), lastFrame(mine));
        }

        // A reply with 01 in its fourth byte must bring up the failure text and never the success
        // text.
        read.setValue(aes(Cipher.ENCRYPT_MODE, hex("fa080401000000000000000000000000")));
        BluetoothGatt gatt = shadowOf(mine).getBluetoothGatts().get(0);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        settle();
        assertFalse("a refused command is not reported as sent", dialogText().contains("指令发送成功"));
        assertTrue(dialogText().contains("指令发送失败"));
        hangUp(mine);
    }

    // ------------------------------------------------------------------ J55-J57

    @Test
    public void asksForARepairOfACollar() {
        DeviceRepairActivity repair = start(DeviceRepairActivity.class);
        // Submit stays disabled until a collar has been picked.
        assertFalse("no collar chosen yet", repair.findViewById(R.id.btn_submit).isEnabled());
        repair.findViewById(R.id.tv_pet_imei).performClick();
        pickPet(repair, "旺财");
        // Picking 旺财 fills in its collar, 860000000000001, as set up in owner().
        assertEquals("860000000000001", ((LinearItemView) repair.findViewById(R.id.tv_pet_imei)).getRightTrimText());
        ((TextView) repair.findViewById(R.id.edit_remark)).setText("灯不亮了");
        repair.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> dialogText().contains(repair.getString(R.string.repair_submit_success_str)));
        // The repair list's intent is looked for only after this wait.
        waitMs(1600);
        assertEquals(DeviceRepairListActivity.class.getName(), nextStarted(repair).getComponent().getClassName());

        JsonObject sent = null;
        // Finds the record for this IMEI; if none matches, sent stays null and the next line
        // throws.
        for (JsonElement r : api("/device/repair/queryPage.api", token).getAsJsonObject().getAsJsonArray("data"))
            if (r.getAsJsonObject().getAsJsonObject("device").get("imei").getAsString().equals("860000000000001")) sent = r.getAsJsonObject();
        assertEquals("灯不亮了", sent.get("remark").getAsString());
        // Asking for a repair moves the pet to state 4 on the server.
        assertEquals("in repair", 4, pet("旺财").get("state").getAsInt());
    }

    @Test
    public void followsRepairsAndCallsTheRepairer() {
        // Two repairs are made through the API, so the list has a row for each.
        api("/device/repair/add.api", token, "imei", "860000000000002", "remark", "充不进电");
        api("/device/repair/add.api", token, "imei", "860000000000003", "remark", "外壳裂了");
        long mended = -1;
        for (JsonElement r : api("/device/repair/queryPage.api", token).getAsJsonObject().getAsJsonArray("data"))
            if (r.getAsJsonObject().getAsJsonObject("device").get("imei").getAsString().equals("860000000000002"))
                mended = r.getAsJsonObject().get("id").getAsLong();
        // Moving the repair through states 1 and 2 gives its schedule three entries, counting the
        // submission.
        platform.setRepairState(mended, 1);
        platform.setRepairState(mended, 2);

        DeviceRepairListActivity list = start(DeviceRepairListActivity.class);
        idleUntil(() -> rows(list, R.id.refresh_list_view) >= 2);
        View done = rowWith(list, R.id.refresh_list_view, "860000000000002");
        assertEquals("维修成功", ((TextView) done.findViewById(R.id.tv_state)).getText().toString());
        // The advanced repair shows the img_news marker, while the untouched one keeps the
        // submitted-state text.
        assertEquals(View.VISIBLE, done.findViewById(R.id.img_news).getVisibility());
        assertEquals("提交申请", ((TextView) rowWith(list, R.id.refresh_list_view, "860000000000003").findViewById(R.id.tv_state)).getText().toString());
        done.performClick();
        // A final copy of mended for the lambda, since mended is reassigned in the loop.
        long id = mended;
        // Opening the row must mark the repair as read on the server.
        idleUntil(() -> repair(id).get("ownerRead").getAsBoolean());

        RepairScheduleActivity schedule = start(RepairScheduleActivity.class, nextStarted(list));
        // Three entries, newest first: the success at the top and the submission at the bottom.
        assertEquals(3, rows(schedule, R.id.refresh_list_view));
        assertEquals("维修成功", ((TextView) row(schedule, R.id.refresh_list_view, 0).findViewById(R.id.tv_repair_state)).getText().toString());
        assertEquals("提交申请", ((TextView) row(schedule, R.id.refresh_list_view, 2).findViewById(R.id.tv_repair_state)).getText().toString());
        // The phone comes from the server's repair record, and both the label and the dialled
        // number are checked against it.
        String phone = repair(id).getAsJsonObject("repairUser").get("phone").getAsString();
        assertEquals("联系方式：" + phone, ((TextView) schedule.findViewById(R.id.tv_phone)).getText().toString());
        schedule.findViewById(R.id.img_call).performClick();
        Intent call = nextStarted(schedule);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());

        ((TextView) ((com.fennovel.basesevice.view.NavigationView) list.findViewById(R.id.nav_bar)).getAddedRightBar()).performClick();
        // Clicking the list's right-bar button must leave the server reporting no unread repairs.
        idleUntil(() -> !api("/device/repair/getUnreadOverview.api", token).getAsJsonObject().get("data").getAsBoolean());
    }

    static JsonObject repair(long id) {
        // Looks the repair up through the owner's paged query on every call, so it always sees the
        // latest server state.
        for (JsonElement r : api("/device/repair/queryPage.api", token).getAsJsonObject().getAsJsonArray("data"))
            if (r.getAsJsonObject().get("id").getAsLong() == id) return r.getAsJsonObject();
        throw new AssertionError("no repair " + id);
    }

    @Test
    public void appliesToUnbindACollarBecauseThePetDied() {
        DeviceUnBindActivity unbind = start(DeviceUnBindActivity.class);
        // Submit stays disabled until a collar is chosen; choosing 来福 enables it.
        assertFalse("no collar chosen yet", unbind.findViewById(R.id.btn_submit).isEnabled());
        unbind.findViewById(R.id.choose_device).performClick();
        pickPet(unbind, "来福");
        // The item shows the pet name and its collar's IMEI together.
        assertEquals("来福 860000000000002", ((LinearItemView) unbind.findViewById(R.id.choose_device)).getRightTrimText());
        assertTrue(unbind.findViewById(R.id.btn_submit).isEnabled());
        unbind.findViewById(R.id.unbind_type).performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // select2 is the reason shown as pet_death_txt.
        reasons.getContentView().findViewById(R.id.select2).performClick();
        assertEquals(unbind.getString(R.string.pet_death_txt), ((LinearItemView) unbind.findViewById(R.id.unbind_type)).getRightTrimText());
        ((TextView) unbind.findViewById(R.id.edit_edit_reason)).setText("来福走了");
        unbind.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> dialogText().contains("申请成功!"));
        waitMs(1600);
        // After the success dialog and the wait, the screen closes itself.
        assertTrue(unbind.isFinishing());

        // The first unbind application the platform recorded; the test relies on this being its
        // own.
        JsonObject sent = platform.unbindApplies().get(0);
        assertEquals((long) pets.get("来福"), sent.get("petId").getAsLong());
        // The server's id for 来福's collar is expected to be 2.
        assertEquals(2, sent.get("deviceId").getAsLong());
        assertEquals("type 1 is a dead pet", 1, sent.get("type").getAsInt());
        assertEquals("来福走了", sent.get("description").getAsString());
    }
}
