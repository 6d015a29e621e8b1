// 点歌台: the song request list
song
