package su.weltero.gitlab.commit.analyzer;

import java.util.HashMap;
import java.util.Map;

/**
 * Реализация CommitStorage, использующая HashMap для хранения коммитов в памяти.
 */
class MemoryCommitStorage implements CommitStorage {

    // Внутреннее хранилище коммитов, где ключ - ID коммита, значение - информация о коммите
    private final Map<String, CommitInfo> storage = new HashMap<>();

    /**
     * Сохраняет коммит во внутреннем хранилище.
     *
     * @param commit         Информация о коммите
     * @param repositoryPath Путь к репозиторию (не сохраняется)
     */
    @Override
    public void save(CommitInfo commit, String repositoryPath) {
        // The repository path is dropped, and saving an existing id overwrites the stored commit.
        storage.put(commit.id(), commit);
    }

    /**
     * Загружает все сохраненные коммиты из памяти.
     *
     * @return Карта, где ключ - ID коммита, значение - информация о коммите
     */
    @Override
    public Map<String, CommitInfo> loadAll() {
        // Returns a copy, so callers cannot change the storage through the result.
        return new HashMap<>(storage);
    }

    /**
     * Проверяет наличие коммита в хранилище.
     *
     * @param commitId ID коммита
     * @return true, если коммит с таким ID существует, иначе false
     */
    @Override
    public boolean contains(String commitId) {
        // Lookup is by full commit id only.
        return storage.containsKey(commitId);
    }
}
