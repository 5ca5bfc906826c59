-- Placeholder entry script; the game's scripts replace it.
print("Entries.lua loaded")
