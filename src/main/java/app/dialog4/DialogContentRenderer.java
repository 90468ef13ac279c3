package app.dialog4;

import K.m_2;

import S6.a_2;

public interface DialogContentRenderer {
    /**
     * Draws the dialog body with composer. function0 is an action handed to the content.
     */
    void render(a_2 function0, m_2 composer, int i);
}
