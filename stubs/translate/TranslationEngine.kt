// Stand-in for an on-device translation engine (none served runs here): it identifies a text's
// language and translates word by word through the small glossary below, leaving unknown words.
package translate

object TranslationEngine {
    private const val GLOSSARY = """en|es|fr|de|it|pt
hello|hola|bonjour|hallo|ciao|olá
friend|amigo|ami|freund|amico|amigo
good|bueno|bon|gut|buono|bom
morning|mañana|matin|morgen|mattina|manhã
night|noche|nuit|nacht|notte|noite
thanks|gracias|merci|danke|grazie|obrigado
water|agua|eau|wasser|acqua|água
house|casa|maison|haus|casa|casa
cat|gato|chat|katze|gatto|gato
dog|perro|chien|hund|cane|cão
book|libro|livre|buch|libro|livro
love|amor|amour|liebe|amore|amor
yes|sí|oui|ja|sì|sim
my|mi|mon|mein|mio|meu"""
    private val rows = GLOSSARY.lines().map { it.split('|') }
    private val languages = rows[0]
    private val word = Regex("\\p{L}+")

    /** The code of the language with most glossary words in text, or null when it has none. */
    fun identify(text: String): String? {
        val words = word.findAll(text.lowercase()).map { it.value }.toList()
        return languages.indices.map { column -> words.count { w -> rows.drop(1).any { it[column] == w } } }
            .withIndex().filter { it.value > 0 }.maxByOrNull { it.value }?.let { languages[it.index] }
    }

    fun translate(text: String, from: String, to: String): String {
        val source = languages.indexOf(from)
        val target = languages.indexOf(to)
        require(source >= 0 && target >= 0) { "unsupported language: $from or $to" }
        return word.replace(text) { match ->
            val found = rows.drop(1).find { it[source] == match.value.lowercase() }?.get(target) ?: match.value
            if (match.value[0].isUpperCase()) found.replaceFirstChar { it.uppercase() } else found
        }
    }
}
