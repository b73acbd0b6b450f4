package com.iab.omid.library.tellalin.walking.a;

public class d extends b {
    public d(b.b_2 provider) {
        super(provider);
    }

    /**
     * Hands null to the provider; the null result still notifies the listener.
     */
    public String a(Object... params) {
        b_3.a(null);
        return null;    }

    @Override
    public Object doInBackground(Object[] params) {
        return a(params);
    }
}
