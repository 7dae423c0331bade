/*
 * Reads the phone's contacts, lists them under sticky letter headers, and returns the tapped
 * contact's mobile number as the "tel" result extra. onCreate posts the loading runnable. The
 * runnable fetches contacts with ContactHelper, gives each contact a one-letter pinyin key, sorts
 * the list with ChineseSort and refreshes the adapter. Both the activity and the adapter hold the
 * same list object, so the list is only ever changed in place.
 */
package com.fennonor.cardtoon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.android.stickylistheaders.StickyListHeadersAdapter;
import com.fennonor.android.stickylistheaders.StickyListHeadersListView;
import com.fennonor.app.entity.ContactPerson;
import com.fennonor.app.helper.ChineseSort;
import com.fennonor.app.helper.ChineseToLetter;
import com.fennonor.app.helper.ContactHelper;
import com.fennonor.app.helper.StringUtils;
import com.fennonor.app.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendFromContactsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SelectFriendFromContactsActivity.class.getSimpleName();
    /**
     * The same instance is handed to the adapter. Replacing it instead of clearing and refilling
     * it would leave the adapter showing stale data.
     */
    private List<ContactPerson> allContactList;
    private Button btnBack;
    private StickyListHeadersListView listView;
    private ChineseToLetter convert;
    private ContactsAdaper adaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_friend_from_contacts_activity);
        prepareView();
        // Loading is posted rather than called directly, so it starts after onCreate returns. It
        // runs on the thread that created the handler.
        handler.post(runnable);
    }

    private void prepareView() {
        allContactList = new ArrayList<ContactPerson>();
        convert = new ChineseToLetter();
        btnBack = (Button) findViewById(R.id.import_new_member_btnBack);
        btnBack.setOnClickListener(this);
        listView = (StickyListHeadersListView) findViewById(R.id.import_new_member_contacts_lists);
        adaper = new ContactsAdaper(getApplicationContext(), allContactList);
        listView.setAdapter(adaper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes allContactList directly because the adapter shows that list in
                // the same order.
                intent.putExtra("tel", allContactList.get(position).getMobile());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.import_new_member_btnBack:// <返回
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Each contact starts with key "A", which blank names keep. Otherwise the key is the
     * upper-cased first character of String2Alpha's result; for example, a result starting with
     * "z" gives "Z".
     */
    private void GetPinYin(List<ContactPerson> contactPersons) {
        if (contactPersons != null) {
            for (ContactPerson contactPerson : contactPersons) {
                contactPerson.setPinyin("A");// "A默认拼音"
                if (contactPerson.getMembername().trim().length() > 0) {
                    String letters = convert.String2Alpha(contactPerson.getMembername());
                    if (letters.length() > 0) {
                        String key = letters.substring(0, 1);
                        if (key.length() > 0) {
                            contactPerson.setPinyin(key.toUpperCase());
                        }
                    }
                }
            }
        }
    }

    private Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Stays null if GetPhoneContact throws, which leads to the empty-address-book toast.
            List<ContactPerson> datas = null;
            showLoading(getResources().getString(R.string.isbeing_read_addressbook));
            try {
                datas = ContactHelper.GetPhoneContact(SelectFriendFromContactsActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On a null result the existing list is left untouched.
            if (datas != null) {
                allContactList.clear();
                allContactList.addAll(datas);
                GetPinYin(allContactList);
                // Keys are assigned before sorting. Headers group adjacent rows with equal keys,
                // so the sort order decides how the letter groups form.
                ChineseSort.sort(allContactList);
            } else {
                ToastHelper.showMsg(getApplicationContext(), getResources().getString(R.string.isnull_addressbook), true);
            }
            // Runs in both branches so the list is redrawn and the loader hidden even when reading
            // failed.
            adaper.notifyDataSetChanged();
            hideLoading();
        }
    };

    class ViewHolder {
        TextView textView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the load if the screen is destroyed before the posted runnable has run.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private class ContactsAdaper extends BaseAdapter implements StickyListHeadersAdapter {
        Context context;
        List<ContactPerson> datas;
        LayoutInflater inflater;

        public ContactsAdaper(Context context, List<ContactPerson> datas) {
            this.context = context;
            this.datas = datas;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public ContactPerson getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactPerson contactPerson = datas.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.contacts_item, null);
                holder.textView = (TextView) convertView.findViewById(R.id.contacts_phonename);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(contactPerson.getMembername() + "  " + contactPerson.getMobile());
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final ContactPerson contactPerson = datas.get(position);
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.member_list_header, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // set header text as first char in name
            String headerText = contactPerson.getPinyin();
            // Null or empty keys fall back to "A", the same rule getHeaderId uses, so a header's
            // text always matches its grouping.
            if (headerText == null)
                headerText = "";
            if (StringUtils.isEmpty(headerText))
                headerText = "A";
            holder.text.setText(headerText);
            return convertView;
        }

        class HeaderViewHolder {
            TextView text;
        }

        @Override
        public long getHeaderId(int position) {
            final ContactPerson contactPerson = datas.get(position);
            String headerText = contactPerson.getPinyin();
            if (headerText == null)
                headerText = "";
            if (StringUtils.isEmpty(headerText))
                headerText = "A";

            // The header id is the character code of the key's first letter; for example, "B"
            // gives 66. Rows sharing an id are shown under one header.
            return headerText.subSequence(0, 1).charAt(0);
        }
    }

    @Override
    public void reloadData() {
    }

    @Override
    void backClicked() {
        isBackAllowed = true;
    }

}
