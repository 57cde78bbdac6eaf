/*
 * Tests the delivery-address screens for the seeded customer once logged in: the list with the
 * default address first, changing the default through a row's check box, adding an address with
 * city and street completion, editing and deleting an address the test puts on the server itself,
 * and the editor's field checks. Rows are read as the joined texts of each adapter view and
 * located by a name prefix. Check boxes are read instead from the rows laid out on screen. Each
 * test forgets the session afterwards.
 */
package com.fenvotix.jobs;

import static com.fenvotix.jobs.AccountCreationTest.type;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_DELIVERY_ID;
import static com.fenvotix.jobs.LoginTest.MENU_PROFILE_ID;
import static com.fenvotix.jobs.LoginTest.drawer;
import static com.fenvotix.jobs.LoginTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.acl.api.ACLApiResult;
import com.android.acl.api.ACLAsyncTaskCompleteCallback;
import com.fenvotix.AppRunner;
import com.fenvotix.AppTestRunner;
import com.fenvotix.Constants;
import com.fenvotix.R;
import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.fragment.AddressDeliveryFragment;
import com.fenvotix.fragment.EditAddressDeliveryFragment;
import com.fenvotix.model.account.Address;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AddressTest {

    @After
    public void tearDown() {
        // Logs out after each test, so the next start begins from a fresh session.
        LoginTest.forgetSession();
    }

    @Test
    public void listAndChooseTheDefaultAddress() {
        BaseFragmentActivity home = openAddresses();
        // The default row comes first and is the only one whose check box is expected to be ticked
        // here.
        assertTrue(rows(home).get(0).startsWith("Maison")); // the default comes first
        assertTrue(checkBox(home, 0).isChecked());
        int bureau = row(home, "Bureau");
        assertTrue(rows(home).get(bureau).contains("150 avenue Louise"));
        assertFalse(checkBox(home, bureau).isChecked());

        // Ticking another row's box makes it the default, which the app confirms with a crouton.
        checkBox(home, bureau).performClick();
        assertTrue(LoginTest.crouton(home, "Vos informations ont été mises à jour."));

        // Reopening the screen from the drawer reloads the list, so the new default must now come
        // first.
        drawer(home, MENU_PROFILE_ID, MENU_PROFILE_DELIVERY_ID);
        assertTrue(AppRunner.waitUntil(() -> rows(home).size() > 1 && rows(home).get(0).startsWith("Bureau")));
    }

    @Test
    public void addAnAddressWithDqeCompletion() {
        BaseFragmentActivity home = openAddresses();
        // The add button opens the editor with an empty form.
        shown(home, AddressDeliveryFragment.class).getView().findViewById(R.id.btn_add_new_address).performClick();
        View v = editForm(home);
        assertNotNull(v);
        ((EditText) v.findViewById(R.id.input_address_name)).setText("Vacances");
        ((RadioGroup) v.findViewById(R.id.rg_civilite)).check(R.id.br_m);
        ((EditText) v.findViewById(R.id.input_prenom)).setText("Jean");
        ((EditText) v.findViewById(R.id.input_nom)).setText("Dupont");
        ((EditText) v.findViewById(R.id.input_fixphone)).setText("0612345678");
        ((Spinner) v.findViewById(R.id.spinner_state)).setSelection(0); // Belgium
        AutoCompleteTextView city = (AutoCompleteTextView) v.findViewById(R.id.input_city);
        // Typing the zip key by key triggers the asynchronous city lookup that the next line polls
        // for.
        type((EditText) v.findViewById(R.id.input_zip), "1050");
        assertTrue(AppRunner.waitUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0));
        assertEquals("1050 IXELLES", city.getAdapter().getItem(0));
        // Picking position 0 through the listener fills in the city, as a tap on the suggestion
        // would.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AutoCompleteTextView street = (AutoCompleteTextView) v.findViewById(R.id.input_address1);
        type(street, "3 avenue l");
        assertTrue(AppRunner.waitUntil(() -> street.getAdapter() != null && street.getAdapter().getCount() > 0));
        assertEquals("3 AVENUE LOUISE", street.getAdapter().getItem(0));
        street.setText((String) street.getAdapter().getItem(0));
        // The editor's save button uses the same id as the account-creation button.
        v.findViewById(R.id.btn_creation_compte).performClick();

        // Saving closes the editor and returns to the list, which must then contain the new row.
        assertTrue(AppRunner.waitUntil(() -> shown(home, EditAddressDeliveryFragment.class) == null && row(home, "Vacances") >= 0));
        String added = rows(home).get(row(home, "Vacances"));
        // The row's text is the failure message, so a mismatch shows what the row actually said.
        assertTrue(added, added.contains("3 AVENUE LOUISE") && added.contains("IXELLES"));
    }

    @Test
    public void editAnAddress() {
        BaseFragmentActivity home = LoginTest.startLoggedIn();
        // The test adds its own address, so that editing it leaves the seeded addresses untouched.
        addOnServer(home, "Chalet", "1118", "132");
        openAddresses(home);
        openRow(home, row(home, "Chalet"));
        View v = editForm(home);
        assertEquals("Chalet", ((EditText) v.findViewById(R.id.input_address_name)).getText().toString());
        assertEquals("2 RUE DE STRASBOURG", ((EditText) v.findViewById(R.id.input_address1)).getText().toString());
        assertEquals("1118", ((EditText) v.findViewById(R.id.input_zip)).getText().toString());
        // Only the first word of the spinner entry is compared, since the entry carries more text
        // after the country name.
        assertEquals("Luxembourg", ((Spinner) v.findViewById(R.id.spinner_state)).getSelectedItem().toString().split(" ")[0]);
        ((EditText) v.findViewById(R.id.input_address_name)).setText("Chalet des amis");
        v.findViewById(R.id.btn_creation_compte).performClick();

        // The renamed row must appear under its new name once the editor has closed.
        assertTrue(AppRunner.waitUntil(() -> shown(home, EditAddressDeliveryFragment.class) == null && row(home, "Chalet des amis") >= 0));
        assertTrue(rows(home).get(row(home, "Chalet des amis")).contains("2 RUE DE STRASBOURG"));
    }

    @Test
    public void deleteAnAddressAfterConfirmation() {
        BaseFragmentActivity home = LoginTest.startLoggedIn();
        addOnServer(home, "Garage", "1118", "132");
        openAddresses(home);
        // The count taken before deleting lets the test expect exactly one row fewer afterwards.
        int before = rows(home).size();
        openRow(home, row(home, "Garage"));
        assertNotNull(editForm(home));
        // Deleting goes through the editor's menu and asks for confirmation in an alert dialog,
        // which is the latest one shown.
        shadowOf(home).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voulez-vous supprimer cette adresse de livraison ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The test waits until the editor is gone and the list is shorter by exactly one.
        assertTrue(AppRunner.waitUntil(() -> shown(home, EditAddressDeliveryFragment.class) == null && rows(home).size() == before - 1));
        assertEquals(-1, row(home, "Garage"));
    }

    @Test
    public void addressFormRefusesBadFields() {
        BaseFragmentActivity home = openAddresses();
        shown(home, AddressDeliveryFragment.class).getView().findViewById(R.id.btn_add_new_address).performClick();
        View v = editForm(home);
        ((Spinner) v.findViewById(R.id.spinner_state)).setSelection(1); // France
        ((EditText) v.findViewById(R.id.input_prenom)).setText("Jean");
        ((EditText) v.findViewById(R.id.input_fixphone)).setText("0812345678");
        ((EditText) v.findViewById(R.id.input_zip)).setText("97100");
        // The address name and last name are left empty, while the phone and zip are filled with
        // values the form is expected to refuse.
        v.findViewById(R.id.btn_creation_compte).performClick();
        // A condition that is already true lets the validation run before the errors are read.
        AppRunner.waitUntil(() -> true);

        assertEquals("Champ obligatoire", ((EditText) v.findViewById(R.id.input_address_name)).getError().toString());
        assertEquals("Champ obligatoire", ((EditText) v.findViewById(R.id.input_nom)).getError().toString());
        assertEquals("Champ invalide", ((EditText) v.findViewById(R.id.input_fixphone)).getError().toString());
        assertEquals("Code postal invalide", ((EditText) v.findViewById(R.id.input_zip)).getError().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.text_rg_gender_error).getVisibility());
        // With errors on the form, the editor stays open.
        assertNotNull(shown(home, EditAddressDeliveryFragment.class));

        // A landline prefix with spaces, and a French zip one digit short.
        ((EditText) v.findViewById(R.id.input_fixphone)).setText("01 40 00 00 00");
        ((EditText) v.findViewById(R.id.input_fixphone)).setError(null);
        ((EditText) v.findViewById(R.id.input_zip)).setText("7500");
        // The phone error is cleared beforehand, so the next assertion only passes if validation
        // sets the error again. A zip code one digit short gets "Champ invalide" rather than "Code
        // postal invalide".
        v.findViewById(R.id.btn_creation_compte).performClick();
        AppRunner.waitUntil(() -> true);
        assertEquals("Champ invalide", ((EditText) v.findViewById(R.id.input_fixphone)).getError().toString());
        assertEquals("Champ invalide", ((EditText) v.findViewById(R.id.input_zip)).getError().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the seeded customer in and opens "delivery addresses" from the drawer. */
    static BaseFragmentActivity openAddresses() {
        // Logs in first, then opens the list.
        return openAddresses(LoginTest.startLoggedIn());
    }

    static BaseFragmentActivity openAddresses(BaseFragmentActivity home) {
        drawer(home, MENU_PROFILE_ID, MENU_PROFILE_DELIVERY_ID);
        // The list is loaded asynchronously; at least one row must appear.
        assertTrue(AppRunner.waitUntil(() -> rows(home).size() > 0));
        return home;
    }

    /** An address of the test's own, added through the app's network helper. */
    static void addOnServer(BaseFragmentActivity home, String name, String zip, String country) {
        // The form fields are sent as name-value pairs. "default" is "0", so the added address
        // does not become the default.
        List<NameValuePair> form = new ArrayList<>();
        for (String[] kv : new String[][] { { "address_name", name }, { "gender", "M" }, { "firstname", "Jean" }, { "lastname", "Dupont" },
                { "address1", "2 RUE DE STRASBOURG" }, { "zip", zip }, { "city", "LUXEMBOURG" }, { "country", country },
                { "phone", "0612345678" }, { "address_type", "L" }, { "default", "0" } })
            form.add(new BasicNameValuePair(kv[0], kv[1]));
        // A one-element array, so that the anonymous callback can set the flag; captured locals
        // must be effectively final.
        boolean[] done = {false};
        Constants.getAccountInstance().network_helper.addAddress(home, new ACLAsyncTaskCompleteCallback<ACLApiResult<Address>>() {
            @Override
            public void onResult(ACLApiResult<Address> result) {
                // The flag is set only when a result exists and its status code is 1. onError
                // leaves it false, so the wait below then fails the assertion.
                done[0] = result.getResult() != null && result.getResult().getStatusCode() == 1;
            }

            @Override
            public void onError() {
            }
        }, Constants.getAccountInstance().getToken_id(), form, false, "");
        assertTrue(AppRunner.waitUntil(() -> done[0]));
    }

    /** The position of the row whose name is exactly that, or -1. */
    static int row(BaseFragmentActivity home, String name) {
        List<String> rows = rows(home);
        // A row matches when it starts with the name followed by a space, and the first match
        // wins. For example, "Bureau" matches a row "Bureau 150 avenue Louise …".
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(name + " "))
                return i;
        return -1;
    }

    static ListView list(BaseFragmentActivity home) {
        AddressDeliveryFragment f = shown(home, AddressDeliveryFragment.class);
        // Returns null while the list fragment is not shown or has no view yet; rows() then
        // returns an empty list.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    /** Each address row's texts, joined. */
    static List<String> rows(BaseFragmentActivity home) {
        // An empty list when there is no list or adapter, so waitUntil can poll on size().
        List<String> out = new ArrayList<>();
        ListView list = list(home);
        if (list == null || list.getAdapter() == null)
            return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(String.join(" ", AppRunner.texts(list.getAdapter().getView(i, null, list))));
        return out;
    }

    /** The check box of a row laid out in the list. */
    static CompoundButton checkBox(BaseFragmentActivity home, int position) {
        ListView list = list(home);
        AppRunner.waitUntil(() -> {
            // Each poll idles 50 ms, until the list has laid out more children than the requested
            // position.
            AppRunner.idleFor(50); // lets the list lay its rows out
            return list.getChildCount() > position;
        });
        // Children are indexed from the first visible row. For example, position 2 with the first
        // visible row at 0 is child 2.
        return (CompoundButton) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkbox);
    }

    /** Taps a row's text, which opens the address in the editor. */
    static void openRow(BaseFragmentActivity home, int position) {
        ListView list = list(home);
        // The click goes to a view the adapter builds for this position, so it works through the
        // listener set up when that row was created.
        list.getAdapter().getView(position, null, list).findViewById(R.id.view_content).performClick();
    }

    static View editForm(BaseFragmentActivity home) {
        // The editor's view is null until the fragment has been created, so the test waits for
        // both.
        assertTrue(AppRunner.waitUntil(() -> shown(home, EditAddressDeliveryFragment.class) != null
                && shown(home, EditAddressDeliveryFragment.class).getView() != null));
        // Opening the editor replaces the list fragment.
        assertNull(shown(home, AddressDeliveryFragment.class));
        return shown(home, EditAddressDeliveryFragment.class).getView();
    }
}
