/*
 * Collects the parameters for opening a book detail screen through a builder and hands them to
 * NewBookDetailActivity.start when open is called. Builder keeps each value in its own field until
 * build, which copies them into a fresh DetailParams and attaches that to a new entry; the private
 * constructor means entries come only from build. DetailParams is Serializable, so it can be put
 * into a Bundle, as DetailDescriptionFragment does under "detail_params".
 */
package com.zennora.reader.bookdetail.api;

import android.content.Context;

import com.zennora.reader.bookdetail.NewBookDetailActivity;

import java.io.Serializable;

public class BookDetailEntry {
    private DetailParams params;

    /**
     * Returns the DetailParams object that build attached, not a copy, so changes made to it are
     * seen by a later open.
     */
    public DetailParams getParams() {
        return params;
    }

    /**
     * Private so that Builder.build is the only way to make an entry, and it always sets params
     * before returning it.
     */
    private BookDetailEntry() {

    }

    /**
     * Passes the params exactly as build assembled them; the bookId given to the Builder
     * constructor is always among them.
     */
    public void open(Context context) {
        NewBookDetailActivity.start(context, getParams());
    }

    /**
     * Plain carrier with public mutable fields; any String the builder was not given stays null
     * and is printed as null by toString.
     */
    public static class DetailParams implements Serializable {
        public String mFromPageCode;
        public int mBookId;
        public String mUpackRecId;
        public String mCPackUniRecId;
        public String mBookName;
        public String mUserVoucherId;
        public String mInvokeUrl;
        public boolean mFromRead;
        public String mExtsourceid;
        public String mPagecode;
        public String mQuery;
        public String from;

        @Override
        public String toString() {
            return "DetailParams{" +
                    "mFromPageCode='" + mFromPageCode + '\'' +
                    ", mBookId=" + mBookId +
                    ", mUpackRecId='" + mUpackRecId + '\'' +
                    ", mCPackUniRecId='" + mCPackUniRecId + '\'' +
                    ", mBookName='" + mBookName + '\'' +
                    ", mUserVoucherId='" + mUserVoucherId + '\'' +
                    ", mInvokeUrl='" + mInvokeUrl + '\'' +
                    ", mFromRead=" + mFromRead +
                    ", mExtsourceid='" + mExtsourceid + '\'' +
                    ", mPagecode='" + mPagecode + '\'' +
                    ", mQuery='" + mQuery + '\'' +
                    ", from='" + from + '\'' +
                    '}';
        }
    }

    /**
     * The book id is the only value the constructor demands; every other field is optional and
     * each setter returns this, so calls can be chained before build.
     */
    public static class Builder {
        private String fromPageCode;
        private int bookId;
        private String upackRecId;
        private String cpackUniRecId;
        private String bookName;
        private String userVoucherId;
        private String invokeUrl;
        private String extsourceid;
        private String pagecode;
        private String queryText;
        private String fromSource;

        public Builder(int bookId) {
            this.bookId = bookId;
        }

        public Builder setBookName(String bookName) {
            this.bookName = bookName;
            return this;
        }

        /**
         * Each call makes a new DetailParams and a new entry, so one builder can produce several
         * independent entries. Some builder fields map to differently named params fields:
         * queryText becomes mQuery and fromSource becomes from.
         */
        public BookDetailEntry build() {
            BookDetailEntry entry = new BookDetailEntry();
            DetailParams params = new DetailParams();
            params.mFromPageCode = fromPageCode;
            params.mBookId = bookId;
            params.mUpackRecId = upackRecId;
            params.mCPackUniRecId = cpackUniRecId;
            params.mBookName = bookName;
            params.mUserVoucherId = userVoucherId;
            params.mInvokeUrl = invokeUrl;
            params.mPagecode = pagecode;
            params.mExtsourceid = extsourceid;
            params.mQuery = queryText;
            params.from = fromSource;
            entry.params = params;
            return entry;
        }

        public Builder setCpackUniRecId(String cpackUniRecId) {
            this.cpackUniRecId = cpackUniRecId;
            return this;
        }

        public Builder setExtsourceid(String extsourceid) {
            this.extsourceid = extsourceid;
            return this;
        }

        public Builder setFrom(String from) {
            this.fromSource = from;
            return this;
        }

        public Builder setInvokeUrl(String invokeUrl) {
            this.invokeUrl = invokeUrl;
            return this;
        }

        public Builder setPagecode(String pagecode) {
            this.pagecode = pagecode;
            return this;
        }

        public Builder setUpackRecId(String upackRecId) {
            this.upackRecId = upackRecId;
            return this;
        }

        public Builder setUserVoucherId(String userVoucherId) {
            this.userVoucherId = userVoucherId;
            return this;
        }

        /**
         * Breaks the set prefix pattern but works the same way, storing the text that build copies
         * into mQuery.
         */
        public Builder query(String query) {
            this.queryText = query;
            return this;
        }

        public Builder setFromRead(boolean fromRead) {
            return this;
        }
    }
}
