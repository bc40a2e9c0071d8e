/*
 * When run, removes a scan result view from its fragment's result container, reaching both through
 * the ScanResultRemover it holds.
 */
package com.melvovio.app.modules.checkin;

class RemoveViewRunnable implements Runnable
{
    final ScanResultRemover holder;
    
    RemoveViewRunnable(ScanResultRemover holder)
    {
        this.holder = holder;
    }
    
    @Override public void run() 
    {
        holder.handler.fragment.resultContainer.removeView(holder.resultView);
    }
}
