package telsanix.activity;

import android.content.DialogInterface;

/**
 * Пустой обработчик нажатий, НЕ ЗАКРЫВАЕТ диалог
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /** Ничего не делает */
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    }
}
