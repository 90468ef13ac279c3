/*
 * Shows a list of queued receipts and lets the user pick one to open or remove entries one at a
 * time. The constructor filters the receipts out of the args list, builds DocumentAdapter over
 * them and wires its listener. Selecting sends an OK event carrying the receipt. Removing posts a
 * removal result for each entry and cancels the dialog once none are left. The adapter owns the
 * list it shows, removes rows itself and reports the remaining count through
 * DocumentActionListener.
 */
package app.diagnostics;

import com.mellelor.pos.R;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.OperationType2;

import ui.DefaultButton;
import ui.Sentiment;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class DocumentQueueDialog extends  app.dialog4.BaseDialog {

    public DocumentQueueDialog(android.content.Context context, android.os.Bundle args) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        super.setArgs(args != null ? args : new android.os.Bundle());
        super.setId(R.id.dialog_document_queue);
        super.setTitle(context.getString(R.string.title_document_queue));
        final Object serializable = getArgs().getSerializable("arg_open_docs_list");
        List<app.model.Receipt> fields = null;
        // Only an ArrayList is accepted; any other serializable, or none, leaves fields null and
        // yields an empty list below.
        final Collection iterable = (Collection)(serializable instanceof ArrayList ? (ArrayList)serializable : null);
        if(iterable != null) {
            final ArrayList<app.model.Receipt> destination = new ArrayList<app.model.Receipt>();

            for (Object element : iterable) {
                // Elements that are not Receipt are dropped, so a mixed list shows only its
                // receipts.
                if (element instanceof app.model.Receipt) {
                    destination.add((app.model.Receipt) element);
                }
            }

            fields = destination;
        }

        if(fields == null) fields = CollectionsKt.emptyList();
        Serializable serializedDoc = getArgs().getSerializable("arg_doc");
        // A non-Receipt value under arg_doc counts as no selection, so no row gets the selected
        // label.
        app.model.Receipt selectedDocument = serializedDoc instanceof app.model.Receipt ? (app.model.Receipt)serializedDoc : null;
        android.view.View root = android.view.LayoutInflater.from(context).inflate(R.layout.dialog_document_queue, null, false);
        root.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        kotlin.jvm.internal.Intrinsics.checkNotNull(root);
        hideViews(root, R.id.dialog_result_cancel);
        final DocumentAdapter dadapter = new DocumentAdapter(context, fields, selectedDocument);
        dadapter.setActionListener(new DocumentAdapter.DocumentActionListener() {
            @Override
            public void onDocumentSelected(app.model.Receipt doc) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(doc, "doc");
                // The sum is tracked through Money.formatSum, the same text the row shows as its
                // subtitle.
                app.analytics.EventTracker.trackEventPairs("papp_document_queue_select", "sum", printer2.Money.formatSum(doc.getSum()));
                final android.os.Bundle bundle = new android.os.Bundle();
                bundle.putSerializable("arg_doc", (java.io.Serializable)doc);
                // The chosen receipt travels in a new bundle rather than in the dialog's args, and
                // the event is sent before runOnDismiss.
                DocumentQueueDialog.this.sendEvent(R.id.dialog_result_ok, bundle);
                DocumentQueueDialog.this.runOnDismiss();
            }

            @Override
            public void onDocumentRemoved(app.model.Receipt doc, int remaining) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(doc, "doc");
                app.analytics.EventTracker.trackEventPairs("papp_document_queue_remove", "sum", printer2.Money.formatSum(doc.getSum()));
                final android.os.Bundle bundle = new android.os.Bundle();
                bundle.putSerializable("arg_doc", (java.io.Serializable)doc);
                // Each removal posts its own doc_removed result carrying the removed receipt,
                // while the dialog stays open.
                DocumentQueueDialog.this.postResult(R.id.dialog_result_doc_removed, bundle);
                // The queue is empty now: close as cancelled.
                if(remaining == 0){
                    // Nothing in this class rewrites the args after removals, so this bundle still
                    // holds the list read at construction.
                    DocumentQueueDialog.this.sendEvent(R.id.dialog_result_cancel, DocumentQueueDialog.this.getArgs());
                    DocumentQueueDialog.this.runOnDismiss();
                }
            }
        });
        final RecyclerView dlist = root.findViewById(R.id.document_queue_list);
        dlist.setHasFixedSize(false);
        dlist.setItemAnimator(new DefaultItemAnimator());
        dlist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        dlist.setAdapter(dadapter);

        setFooterHidden(true);
        super.setView(root);
        List items = super.getItems();

        String button_cancel = context.getString(R.string.button_cancel);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button_cancel, "getString(...)");
        // The footer cancel button sends the cancel event with the dialog's args; unlike the
        // empty-queue path, it does not call runOnDismiss here.
        items.add(new DefaultButton(button_cancel, Sentiment.NEGATIVE, () -> { sendEvent(R.id.dialog_result_cancel, getArgs()); return Unit.INSTANCE; }, false, null, 24, null));
    }
    /**
     * Keeps its own list of receipts and numbers rows by position. Removals change that list and
     * re-bind the later rows so their numbers stay sequential.
     */
    private static final class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
        public interface DocumentActionListener {

           void onDocumentSelected(app.model.Receipt doc);

           void onDocumentRemoved(app.model.Receipt doc, int remaining);
        }

        private final app.model.Receipt selectedDocument;
        private final ArrayList documents;
        private final android.view.LayoutInflater inflater;
        private DocumentActionListener listener;
        private final String firstLineFormat;
        private final String selectedLineFormat;
        private final String returnLineFormat;

       public DocumentAdapter(android.content.Context context, List list, app.model.Receipt selectedDocument) {
            super();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "list");
            this.selectedDocument = selectedDocument;
            // Copying into a new ArrayList lets remove work even when the caller passed an
            // immutable list, such as the emptyList fallback.
            documents = new ArrayList((java.util.Collection)list);
            inflater = android.view.LayoutInflater.from(context);
            // Each format takes the row number as its %s, giving "3. " followed by the label and a
            // colon.
            firstLineFormat = "%s. " + context.getString(R.string.document_queue_sale) + ":";
            selectedLineFormat = "%s. " + context.getString(R.string.document_queue_selected) + ":";
            returnLineFormat = "%s. " + context.getString(R.string.document_queue_return) + ":";
        }

        @Override
        public DocumentViewHolder onCreateViewHolder(android.view.ViewGroup parent, int vtype) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
            final View inflate = inflater.inflate(R.layout.item_document_queue, parent, false);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
            return new DocumentViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(DocumentViewHolder holder, int position) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
            final app.model.Receipt doc = (app.model.Receipt)documents.get(position);
            // Matching the selected receipt by getId takes precedence over the return-sale check,
            // so a selected return shows the selected label. Every other row uses the sale label.
            final String lineFormat = (selectedDocument != null && Intrinsics.areEqual(selectedDocument.getId(), doc.getId())) ? selectedLineFormat :doc.getDocType().getType() == OperationType2.RETURN_SALE?returnLineFormat:firstLineFormat;
            // Position 0 prints as "1.", so the numbers are 1-based.
            holder.getTitleView().setText(String.format(lineFormat, Arrays.copyOf(new Object[]{(position + 1)}, 1)));
            holder.getSubtitleView().setText(printer2.Money.formatSum(doc.getSum()));
            // The handlers look up the holder's position when clicked, not the position passed to
            // this method, so they act on the row's current index after removals.
            holder.itemView.setOnClickListener(view -> {
                onSelectClick(holder,this,view);});

            holder.getRemoveButton().setOnClickListener(view -> {
                onRemoveClick(holder,this,view);});
        }

        private static void onSelectClick(DocumentViewHolder holder, DocumentAdapter adapter, android.view.View view){
            final int position = holder.getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned while the holder is not tied to a row, for
            // example during a removal animation; such clicks are ignored.
            if(position != -1) {
                final DocumentActionListener listener = adapter.listener;
                if (listener != null) {
                    listener.onDocumentSelected((app.model.Receipt)adapter.documents.get(position));
                }
            }
        }
        private static void onRemoveClick(DocumentViewHolder holder, DocumentAdapter adapter, android.view.View view){
            final int position = holder.getAdapterPosition();
            if (position != -1) {
                final app.model.Receipt document = (app.model.Receipt)adapter.documents.get(position);
                // The entry is removed from the list before notifying, so the adapter's count
                // already reflects the removal when notifyItemRemoved runs.
                adapter.documents.remove(position);
                adapter.notifyItemRemoved(position);
                if (position < adapter.documents.size()) {
                    // Rows after the removed one are re-bound so their numbers close the gap:
                    // removing index 1 of 4 leaves 3 rows and re-binds positions 1 and 2.
                    adapter.notifyItemRangeChanged(position, adapter.documents.size() - position);
                }

                final DocumentActionListener listener = adapter.listener;
                if (listener != null) {
                    // The listener receives the count after removal, so 0 means the last receipt
                    // was just removed.
                    listener.onDocumentRemoved(document, adapter.documents.size());
                }


            }
        }
        @Override
        public int getItemCount() {
            return documents.size();
        }
        /**
         * Without a listener, clicks still remove rows but report nothing.
         */
        public void setActionListener(DocumentActionListener listenerObj) {
            listener = listenerObj;
        }

        public static final class DocumentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            private final android.widget.TextView titleView;
            private final android.widget.TextView subtitleView;
            private final android.widget.ImageButton removeButton;

            /**
             * Each lookup is null-checked, so a row layout lacking row_title, row_subtitle or
             * btn_row_action fails here with an exception rather than later during binding.
             */
            public DocumentViewHolder(android.view.View view) {
                super(view);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
                android.view.View child = view.findViewById(R.id.row_title);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
                titleView = (android.widget.TextView)child;
                child = view.findViewById(R.id.row_subtitle);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
                subtitleView = (android.widget.TextView)child;
                child = view.findViewById(R.id.btn_row_action);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(child, "findViewById(...)");
                removeButton = (android.widget.ImageButton)child;
            }

            public final android.widget.ImageButton getRemoveButton() {
                return removeButton;
            }

            public final android.widget.TextView getTitleView() {
                return titleView;
            }

            public final android.widget.TextView getSubtitleView() {
                return subtitleView;
            }
        }

    }




}
