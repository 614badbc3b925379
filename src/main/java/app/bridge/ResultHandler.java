/*
 * Holds the state of one photo-pick session. Only the activity is fixed; the pending result and
 * the contract are set and cleared by other code.
 */
package app.bridge;

import android.app.Activity;

import picker.MultiPickContract;
import results.PendingResult;

/// 相册选择会话：持有发起选择的页面、等待结果的 Flutter 回调（同一时间至多一个）和本次选择的契约。
/// pickImages 设置 pendingResult 并启动选择页；请求码 48192 的结果回来后由拷贝任务完成并清空。
public final class ResultHandler {
  public final Activity activity;
  public PendingResult pendingResult;
  public MultiPickContract parser;

  public ResultHandler(Activity activity) {
    this.activity = activity;
  }
}
