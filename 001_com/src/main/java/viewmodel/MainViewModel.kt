package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.elvenia.ebook.database.BookEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    val connectionManager = ConnectionManager(application, viewModelScope)

    private val transferring = MutableStateFlow(false)
    val isTransferring: StateFlow<Boolean> = transferring

    /** The main screen's per-book "send to band" action. */
    fun sendBookToBand(book: BookEntity) {
        if (transferring.value) return
        transferring.value = true
        viewModelScope.launch {
            try {
                connectionManager.sendBook(book)
            } finally {
                transferring.value = false
            }
        }
    }
}
