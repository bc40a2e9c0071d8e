package com.melvovio.app.modules.agenda;

/**
 * One entry of the A-Z index: its letter, whether it is drawn highlighted, and the position in
 * the query result of the first session under it.
 */
public class AgendaAdapter {
    int items;
    String text;
    boolean highlighted;

    public AgendaAdapter(int index, String text, boolean highlighted) {
        this.items = index;
        this.text = text;
        this.highlighted = highlighted;
    }
}
