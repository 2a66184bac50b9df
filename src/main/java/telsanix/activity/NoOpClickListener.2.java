package telsanix.activity;

import android.content.DialogInterface;

public final class NoOpClickListener
        implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
