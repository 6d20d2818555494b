/*
 * Covers the address book: adding an address, which is refused until a region is picked, editing
 * one to make it the default, and deleting one. openList logs in, opens the list and holds off
 * until its two rows show, keeping the screen and list view in fields that editRow and the tests
 * use. Child screens are built from the list's last started intent with MallTest.start; once a
 * child finishes, MallTest.returnResult hands its result back and the test waits for the list to
 * show the change.
 */
package com.example.sendcar.mall;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.AddressListActivity;
import com.example.sendcar.activity.CreateAddressActivity;
import com.example.sendcar.activity.EditAddressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Backend;

import static com.example.sendcar.mall.MallTest.returnResult;
import static com.example.sendcar.mall.MallTest.rows;
import static com.example.sendcar.mall.MallTest.start;
import static com.example.sendcar.mall.MallTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTest {

    /**
     * Both fields are set by openList, so every test calls it before using them.
     */
    private AddressListActivity list;
    private ListView rows;

    private void openList() {
        loginAsDemo();
        list = start(AddressListActivity.class, new Intent());
        rows = list.findViewById(R.id.list_view);
        waitUntil(() -> rows.getCount() == 2);
    }

    private EditAddressActivity editRow(int position) {
        // The row's edit icon starts the edit screen; its intent is then taken from the list.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.edit_img).performClick();
        return start(EditAddressActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /**
     * Activity is fully qualified because this file does not import it.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void createAnAddressOnceEveryFieldIsGiven() {
        openList();
        list.findViewById(R.id.add_layout).performClick();
        CreateAddressActivity create = start(CreateAddressActivity.class, shadowOf(list).getNextStartedActivity());
        type(create, R.id.name_text, "赵老师");
        type(create, R.id.phone_text, "13700002222");
        type(create, R.id.add_detail, "南京西路1266号");
        create.findViewById(R.id.add_btn).performClick();
        // Name, phone and street are given but no region, so saving is refused with a toast.
        assertEquals("请选择收货人所在地区", lastToast());

        create.findViewById(R.id.add_layout).performClick();
        // Tapping the region row opens a picker dialog; the test goes on once that dialog is
        // showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) picker.findViewWithTag("province")).performItemClick(null, 1, 1);
        picker.findViewWithTag("submit").performClick();
        // The edit screen shows the region with spaces, while the list row later shows it joined
        // without them.
        assertEquals("上海 上海市 黄浦区", text(create.getWindow().getDecorView(), R.id.add_text));
        create.findViewById(R.id.add_btn).performClick();
        waitUntil(create::isFinishing);
        returnResult(create, list);
        waitUntil(() -> rows.getCount() == 3);
        // The new address is listed last, after the two already there.
        assertEquals(Arrays.asList("王小乐", "王妈妈", "赵老师"), rows(rows, R.id.add_name));
        assertEquals("上海上海市黄浦区", rows(rows, R.id.city_address).get(2));
    }

    @Test
    public void editAnAddress() {
        openList();
        EditAddressActivity edit = editRow(1);
        assertEquals("王妈妈", text(edit.getWindow().getDecorView(), R.id.name_text));
        type(edit, R.id.phone_text, "13911112222");
        // Tapping the default icon marks this address as default before saving.
        edit.findViewById(R.id.default_img).performClick();
        edit.findViewById(R.id.add_btn).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, list);
        waitUntil(() -> rows(rows, R.id.add_phone).get(1).equals("13911112222"));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.add_isdefault).getVisibility());
        // After saving, address 41, another address, must read N, so setting one default clears
        // the flag on the other.
        assertEquals("N", Backend.find(backend.list("addresses"), "addressId", "41").getString("isDefault"));
    }

    @Test
    public void deleteAnAddress() {
        openList();
        EditAddressActivity edit = editRow(1);
        edit.findViewById(R.id.detele_btn).performClick();
        // The delete button asks first; the dialog's positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        waitUntil(edit::isFinishing);
        returnResult(edit, list);
        // One address is left after the delete.
        waitUntil(() -> rows.getCount() == 1);
        assertEquals(Arrays.asList("王小乐"), rows(rows, R.id.add_name));
    }
}
