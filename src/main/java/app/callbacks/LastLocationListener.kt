/*
 * Turns the last-known-location task into a Single: on success it emits the task result wrapped as
 * an Option, and otherwise it fails the Single with the task's exception.
 */
package app.callbacks

import android.location.Location
import app.option.Option
import app.option.toOption
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.reactivex.SingleEmitter

class LastLocationListener(private val task: Task<Location>, private val emitter: SingleEmitter<Option<Location>>) : OnCompleteListener<Location> {
    override fun onComplete(completedTask: Task<Location>) {
        if (task.isSuccessful) {
            emitter.onSuccess(task.result.toOption())
        } else {
            emitter.onError(task.exception!!)
        }
    }
}
