/*
 * Outcome of a task request: already existing, completed, or none left.
 */
package com.quatavio.d;

public enum TaskResult {
    /**
     * 任务已经存在
     */
    TaskExists,
    /**
     * 任务完成
     */
    TaskComplete,
    /**
     * 不再更多任务
     */
    NoMore
}
