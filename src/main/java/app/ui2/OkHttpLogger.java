package app.ui2;

import b3.a_2;

import t2.a_2.a_3;

public class OkHttpLogger implements a_3 {

    @Override
    public void a(String m) {
        // Tags every tree with "OkHttp" before logging so the line is labelled as coming from
        // OkHttp.
        for(a_2.b_2 tree: a_2.a){
            tree.a.set("OkHttp");
        }
        a_2.f(m);
    }

}
