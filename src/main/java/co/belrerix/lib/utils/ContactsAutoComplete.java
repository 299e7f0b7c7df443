/*
 * Email autocomplete field backed by the legacy contacts provider. The view installs a
 * ContactListAdapter, whose filter runs runQueryOnBackgroundThread with the typed text. The
 * adapter turns each row into "name <address>" for the dropdown, and replaceText keeps only the
 * address when a suggestion is picked. Blank or whitespace-only input never reaches the query.
 */
package co.belrerix.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts.ContactMethods;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;

import co.belrerix.lib.R;

import java.util.Locale;

public class ContactsAutoComplete extends AutoCompleteTextView {

    /**
     * AutoCompleteTextView treats setThreshold(0) as 1, so suggestions start from the first typed
     * character; all three constructors wire up the adapter the same way.
     */
    public ContactsAutoComplete(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setThreshold(0);
        setUpContacts();
    }

    public ContactsAutoComplete(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
        setUpContacts();
    }

    public ContactsAutoComplete(final Context context) {
        super(context);
        setThreshold(0);
        setUpContacts();
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // Trimming keeps leading and trailing spaces out of the GLOB prefix, and whitespace-only
        // input skips super.performFiltering, so no query runs.
        String filterText = text.toString().trim();

        if (!TextUtils.isEmpty(filterText)) {
            super.performFiltering(filterText, keyCode);
        }
    }

    @Override
    protected void replaceText(final CharSequence text) {
        // Suggestions look like "Name <mail>": taking the text after the first "<" and removing
        // ">" leaves "mail", so only the address is written into the field.
        super.replaceText(text.toString().split("<")[1].replace(">", ""));
    }

    private void setUpContacts() {
        // Starts with a null cursor; rows appear only once filtering swaps in a query result.
        final ContactListAdapter adapter = new ContactListAdapter(getContext(), null);
        setAdapter(adapter);
    }

    /**
     * Column order fixes the indexes used in convertToString: 1 is the name and 2 is the email
     * address.
     */
    private static final String[] PEOPLE_PROJECTION = new String[]{ContactMethods._ID, ContactMethods.NAME, ContactMethods.DATA};

    public static class ContactListAdapter extends CursorAdapter implements Filterable {

        private final ContentResolver mContent;

        public ContactListAdapter(final Context context, final Cursor c) {
            super(context, c);
            mContent = context.getContentResolver();
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View row = inflater.inflate(R.layout.bcard_autocomplete_item, parent, false);
            final CustomTextView view = (CustomTextView)row.findViewById(R.id.autocomplete_email);
            view.setText(convertToString(getCursor()));
            return row;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            ((CustomTextView) view).setText(convertToString(cursor));
        }

        @Override
        public String convertToString(final Cursor cursor) {
            // A null name becomes an empty string, so a row without a name shows " <address>".
            return (new StringBuilder().append((cursor.getString(1) != null) ? cursor.getString(1) : "").append(" <").append(cursor.getString(2)).append(">").toString());
        }

        @Override
        public Cursor runQueryOnBackgroundThread(final CharSequence constraint) {
            // A FilterQueryProvider set on the adapter takes over the whole query.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            StringBuilder buffer = null;
            String[] args = null;
            // Builds a case-insensitive prefix match on name or address: GLOB is case-sensitive,
            // so the column is wrapped in UPPER and the argument is upper-cased too, turning "ma"
            // into "MA*". With a null constraint the selection stays null and every email row is
            // returned.
            if (constraint != null) {
                final CharSequence sequence = constraint.toString().trim();

                buffer = new StringBuilder();
                buffer.append("UPPER(");
                buffer.append(ContactMethods.NAME);
                buffer.append(") GLOB ?");
                buffer.append(" OR ");
                buffer.append("UPPER(");
                buffer.append(ContactMethods.DATA);
                buffer.append(") GLOB ?");
                args = new String[] {toAsciiUpper(sequence.toString()) + "*", toAsciiUpper(sequence.toString()) + "*"};
            }

            // Results are sorted by contact name, ascending.
            return(mContent.query(ContactMethods.CONTENT_EMAIL_URI, PEOPLE_PROJECTION, buffer == null ? null : buffer.toString(), args, ContactMethods.NAME + " ASC"));

        }

        /**
         * Upper-cases only a to z and leaves every other character as it is, so accented letters
         * keep their case.
         */
        private static String toAsciiUpper(final String s) {
            final StringBuilder out = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                final char ch = s.charAt(i);
                out.append((ch >= 'a' && ch <= 'z') ? (char) (ch - ('a' - 'A')) : ch);
            }
            return out.toString();
        }
    }
}
