package app.bridge;

import messaging.ResultListener;

/// 回到主线程的结果任务。kind 0：选中图片拷贝失败，清空当前选择会话并向 Flutter 返回错误；
/// 其余 kind：把编码器的输入 Surface 交给对应的目标。
public final class ResultTask implements Runnable {
  public final int kind;
  public final Object first;
  public final Object second;

  public ResultTask(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    switch (kind) {
      // ---- kind 0：图片拷贝失败 ----
      case 0: {
        ResultHandler handler = (ResultHandler) first;
        ResultListener listener = (ResultListener) second;
        // The session is cleared first, so the next pickImages is not rejected as busy.
        handler.pendingResult = null;
        listener.error("PICKER_COPY", "读取所选图片失败，请重试", null);
        return;
      }
      default:
        ((surface.SurfaceTarget) first).onInputSurface((surfaceinput.InputSurface) second);
        return;
    }
  }
}
