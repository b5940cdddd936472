package by.dratalix.exam

// ================= TOPIC DATA =================
data class Topic(
    val id: Int,
    val name: String
)
