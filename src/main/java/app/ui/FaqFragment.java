/*
 * Shows the FAQ as a list of question rows that expand in place to reveal their answers.
 * onCreateView reads question and answer pairs from an XML resource into items, then binds them to
 * FaqAdapter. The adapter inflates a collapsed or an expanded row layout depending on each item's
 * expanded flag. Tapping a row's button flips that flag, refreshes the whole list and scrolls to
 * the row. Expanded answers are rendered as HTML, with ListTagHandler turning list tags into
 * bullet or numbered lines.
 */
package app.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privatewifi.datacompress.hybrid.R;

import java.util.ArrayList;
import java.util.Hashtable;

import app.ui2.FontUtils;

import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

public class FaqFragment extends Fragment {

    public ListView listView;
    public ArrayList<FaqItem> items;
    public FaqAdapter adapter;
    public FaqFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_faq, container, false);
        TextView headerTextView = (TextView) view.findViewById(R.id.header);


        // A new list is built each time the view is created; if parsing throws, the items read so
        // far are kept and still shown.
        items = new ArrayList<>();
        try {
            XmlResourceParser xml = getResources().getXml(R.xml.faq);

            // Each dict holds a question and an answer, each preceded by its key.
            while(xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG) {
                    if (xml.getName().equals("dict")) {
                        FaqItem item = new FaqItem();
                        // Inside a dict, the text of the first child element is read and discarded
                        // as the key, the second becomes the question, the third is discarded and
                        // the fourth becomes the answer.
                        xml.next();
                        xml.nextText();
                        xml.next();
                        item.question = xml.nextText();
                        xml.next();
                        xml.nextText();
                        xml.next();
                        item.answer = xml.nextText();
                        item.expanded = false;
                        items.add(item);
                    }
                }
                // Steps past every event, including ones inside a dict already consumed, until
                // END_DOCUMENT ends the loop.
                xml.next();
            }
            xml.close();
        } catch (Exception e) {
        }
        listView = (ListView) view.findViewById(R.id.faq_list);
        adapter = new FaqAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * One FAQ entry; expanded is the only view state, and it starts false for every parsed item.
     */
    public class FaqItem {
        public String question;
        public String answer;
        public boolean expanded;
    }

    /**
     * Html.fromHtml calls handleTag for tags it does not handle itself, both on opening and
     * closing. The first ul or ol seen sets listType for the whole handler, and a new handler is
     * made for each rendered answer, so numbering restarts at 1.
     */
    public class ListTagHandler implements Html.TagHandler {
        public boolean atItemStart = true;
        public String listType = null;
        public int itemNumber = 1;

        @Override
        public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
            if (listType == null) {
                if (tag.equals("ul")) {
                    listType = "ul";
                } else if (tag.equals("ol")) {
                    listType = "ol";
                }
            }

            // Each li arrives twice, once opening and once closing, and atItemStart toggles so
            // only the first of the pair appends a prefix; an ol with two items appends "\n1.  "
            // then "\n2.  ".
            if (tag.equals("li")) {
                if (listType.equals("ul")) {
                    if (atItemStart) {
                        output.append("\n\u2022  ");
                        atItemStart = false;
                    } else {
                        atItemStart = true;
                    }
                } else {
                    if (atItemStart) {
                        output.append("\n" + itemNumber + ".  ");
                        atItemStart = false;
                        itemNumber++;
                    } else {
                        atItemStart = true;
                    }
                }
            }
        }
    }

    /**
     * Holds the same list object as the fragment's items, so toggling an item here changes what
     * the fragment sees.
     */
    public class FaqAdapter extends ArrayAdapter<FaqItem>{
        public final Context context;
        public final ArrayList<FaqItem> faqItems;

        public FaqAdapter(Context context, ArrayList<FaqItem> faqItems) {
            super(context, R.layout.cell_faq, faqItems);
            this.context = context;
            this.faqItems = faqItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaqItem item = faqItems.get(position);

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = null;
            ImageButton button = null;

            // convertView is ignored; each call inflates a new row from the layout that matches
            // the item's state.
            if (!item.expanded) {
                rowView = inflater.inflate(R.layout.cell_faq, parent, false);
                button = (ImageButton) rowView.findViewById(R.id.expand_button);
                button.setImageResource(R.drawable.faq_expandbutton);

                // Only the last row hides its separator, and INVISIBLE keeps the separator's space
                // in the layout.
                if (position == faqItems.size() - 1) {
                    rowView.findViewById(R.id.faq_cell_separator).setVisibility(View.INVISIBLE);
                } else {
                    rowView.findViewById(R.id.faq_cell_separator).setVisibility(View.VISIBLE);
                }
            } else {
                rowView = inflater.inflate(R.layout.cell_faq_expanded, parent, false);
                button = (ImageButton) rowView.findViewById(R.id.expand_button);
                button.setImageResource(R.drawable.faq_closebutton);

                TextView bodyTextView = (TextView) rowView.findViewById(R.id.body_text);

                bodyTextView.setText(Html.fromHtml(item.answer, null, new ListTagHandler()));
                bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            TextView questionTextView = (TextView) rowView.findViewById(R.id.question_text);
            questionTextView.setText(item.question);

            // The position stored as the tag lets the click handler find which item to toggle.
            button.setTag(position);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    faqItems.get(index).expanded = !faqItems.get(index).expanded;
                    // notifyDataSetChanged makes the list call getView again, which swaps the row
                    // to the other layout.
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(index, index);
                }
            });

            return rowView;
        }
    }
}
