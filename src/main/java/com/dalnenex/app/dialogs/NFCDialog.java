/*
 * Puts the device's NFC adapter into reader mode while this dialog is visible, reads the first
 * well-known NDEF record of a tapped tag on a background task, and passes the resulting text or
 * URI to the host activity. onStart sizes the window and calls startReader, and onStop calls
 * stopReader, so reader mode only lasts as long as the dialog. The tag callback turns reader mode
 * off before launching NdefReaderTask. The task's onPostExecute then either dismisses the dialog
 * on success or shows a toast and turns reader mode back on.
 */
package com.dalnenex.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnenex.app.R;
import com.dalnenex.app.classes.Functions;
import com.dalnenex.app.main.WebviewActivity;
import com.dalnenex.app.utility.CustomToast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NFCDialog extends DialogFragment {
    private static final String TAG = "NFCDialog";
    private ImageView ivClose;
    Functions f = new Functions();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        f.logE(getActivity(), TAG, "onCreateView");
        // Window features can only be requested before the dialog's content is set, so this must
        // come before the layout is inflated into the container.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = View.inflate(getActivity(), R.layout.dialog_nfc, container);
        ivClose = rootView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new OnClickListener() {
            public void onClick(View V) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog=getDialog();
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        // Converts 350 dp to pixels and rounds to the nearest pixel; at density 2.0 this is 350 *
        // 2 + 0.5 = 700.5, truncated to 700.
        int height = (int) (350 * scale + 0.5f);
        // getDialog() returns null when the fragment is not shown as a dialog, so the resize is
        // skipped in that case, but the reader still starts.
        if (dialog != null)
        {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
        }
        // Runs on every start, so returning to the dialog re-arms the reader that onStop turned
        // off.
        startReader();
    }

    private void startReader() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        // In reader mode, tags of the listed NFC-A, B, F, V and barcode types go to this callback
        // instead of normal intent dispatch while the activity is in the foreground.
        nfcAdapter.enableReaderMode(getActivity(),
                new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(Tag tag) {
                        // Reader mode is off while a tag is being read, so a second tap cannot
                        // queue another task; onPostExecute turns it back on when the read fails.
                        stopReader();
                        String[] techList = tag.getTechList();
                        // Tech list entries are fully qualified class names, so this matches
                        // "android.nfc.tech.Ndef".
                        String searchedTech = Ndef.class.getName();
                        for (String tech : techList) {
                            f.logE(getActivity(), TAG, "tech: " + tech);
                            // A tag that lists the Ndef technology starts a read task, and the
                            // loop stops at the first match.
                            if (searchedTech.equals(tech)) {
                                new NdefReaderTask().execute(tag);
                                return;
                            }
                        }
                        // Any other tag reads as no NDEF data: the task reports the failure and
                        // turns reader mode back on.
                        new NdefReaderTask().execute(tag);
                    }
                },
                NfcAdapter.FLAG_READER_NFC_A |
                        NfcAdapter.FLAG_READER_NFC_B |
                        NfcAdapter.FLAG_READER_NFC_F |
                        NfcAdapter.FLAG_READER_NFC_V |
                        NfcAdapter.FLAG_READER_NFC_BARCODE, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this, reader mode would stay active on the activity after the dialog is hidden.
        stopReader();
    }

    private void stopReader() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        nfcAdapter.disableReaderMode(getActivity());
    }

    /**
     * Tag parsing runs in doInBackground off the main thread, and onPostExecute gets the result
     * string, or null for any failure, on the main thread.
     */
    private class NdefReaderTask extends AsyncTask<Tag, Void, String> {

        @Override
        protected String doInBackground(Tag... params) {
            Tag tag = params[0];

            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                // NDEF is not supported by this Tag.
                return null;
            }

            // The cached message is the one captured when the tag was discovered, so no connect or
            // I/O on the tag is needed; it is null for an empty tag.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();
            if (ndefMessage == null) {
                // Tag holds no NDEF message.
                return null;
            }

            NdefRecord[] records = ndefMessage.getRecords();
            // The first well-known record decides the result, whether it holds a URI or text;
            // records of other TNF types are skipped, and only an encoding error moves on to the
            // next record.
            for (NdefRecord ndefRecord : records) {
                if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN) {
                    try {
                        // A URI record holds a prefix code and the rest of the URI, not text.
                        if (Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_URI)) {
                            // toUri expands the record's prefix code into the full URI string.
                            return ndefRecord.toUri().toString();
                        }
                        return readText(ndefRecord);
                    } catch (UnsupportedEncodingException e) {
                        // After logging, the loop goes on to the next record instead of failing
                        // the whole read.
                        f.logE(getActivity(), TAG, "Unsupported Encoding" + e.getMessage());
                    }
                }
            }

            // Reached when no well-known record could be decoded, which onPostExecute treats as a
            // failed scan.
            return null;
        }

        /**
         * Example: status byte 0x02, then "en", then "Hi" gives a 5-byte payload; bit 7 is clear,
         * so the encoding is UTF-8, the language length is 2, and decoding starts at offset 3 for
         * 5 - 2 - 1 = 2 bytes, giving "Hi".
         */
        private String readText(NdefRecord record) throws UnsupportedEncodingException {
            /*
             * See NFC forum specification for "Text Record Type Definition" at 3.2.1
             *
             * bit_7 defines encoding
             * bit_6 reserved for future use, must be 0
             * bit_5..0 length of IANA language code
             */

            byte[] payload = record.getPayload();
            // 128 masks bit 7 of the status byte.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

            // Get the Language Code length
            int languageCodeLength = payload[0] & 0x3F;

            // Skips the status byte and the language code; what is left of the payload is the
            // text.
            return new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                f.logE(getActivity(), TAG, "NFC RESULT:" + result);
                Activity activity = getActivity();
                // Only a WebviewActivity host receives the scan; under any other host the result
                // is only logged before the dialog closes.
                if(activity instanceof WebviewActivity) {
                    ((WebviewActivity)activity).uploadNFCScan(result);
                }
                dismiss();
            } else {
                CustomToast.show(getActivity(), "Failed to scan. Please try again", Toast.LENGTH_SHORT);
                // Turns reader mode back on, since the tag callback turned it off before this task
                // ran.
                startReader();
            }
        }
    }
}
